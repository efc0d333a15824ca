/*
 * Maps a url to a file in the app cache directory and starts a download only when that file is
 * missing or empty. The status checks are static and need no instance; download needs the context
 * the singleton keeps.
 */
package app.module.data;

import android.content.Context;
import android.text.TextUtils;

import core.config.path.PathConfig;
import core.download.DownloadManager;
import core.download.DownloadTask;

import java.io.File;

public class CacheFileManager {

    public static volatile CacheFileManager instance;
    public Context context;

    public CacheFileManager(Context context) {
        this.context = context;
    }

    /**
     * The context of the first caller is kept for every later download.
     */
    public static CacheFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheFileManager.class) {
                if (instance == null) {
                    instance = new CacheFileManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean isCached(String url ) {
        if (TextUtils.isEmpty(url)) return false;
        // Any exception while building the path or reading the file counts as not cached.
        try {
            File file = new File(getCachePath(url));
            return file.exists() && file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDownloadComplete(String url) {
        if (TextUtils.isEmpty(url)) return false;
        DownloadTask task = DownloadManager.getTask(url);
        // True only when DownloadManager holds a task for the url whose info.status equals 2; the
        // file itself is not checked.
        return task != null &&
                2 == task.info.status;
    }

    public void download(String url, DownloadTask.Callback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty url reports an error at once and never reaches DownloadManager.
            callback.onError(0L, 0, "empty url");
            return;
        }
        // A cached file completes at once; otherwise a download starts, also for a finished task
        // whose file is gone or empty.
        boolean cached = isCached(url);
        if (cached) {
            callback.onComplete(0L);
        } else {
            DownloadManager.download(context, url, getCachePath(url), callback);
        }
    }

    public static String getCachePath(String url) {
        String fileName = url;
        // Example: "abc.mp4" has no separator and gives cacheDir + "/abc.mp4"; otherwise the tail
        // from the last separator, separator included, becomes the file name.
        if (!TextUtils.isEmpty(url) && url.contains(File.separator)) {
            fileName = url.substring(url.lastIndexOf(File.separator));
        }
        return PathConfig.cacheDir + File.separator + fileName;
    }
}
