/*
 * Loads one page of a module from the content server. get performs a blocking HTTP GET and returns
 * the body text. load wraps that in a one-item Observable on the IO scheduler that also stores the
 * body in shared preferences, then parses it with fetch. A failure at any step reaches the
 * subscriber as onError, and results arrive on an IO thread unless the caller switches threads.
 */
package core.mvp.source;

import android.content.Context;

import com.garnobex.incall.bean.ModuleDataBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import core.mvp.source.remote.base.DataLoader;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class BaseLoader implements DataLoader {
    // Address of the content server (stubs/server); tests point it at their own port.
    public static String baseUrl = System.getProperty("module.server.url", "http://127.0.0.1:8089");

    public Context context;

    public BaseLoader(Context context) {
        this.context = context;
    }

    // Fetches one page of a module. The raw answer is kept in the "WallpaperCache" preferences
    // under "<id>_<page>", with the time it was stored under "m<id>_<page>".
    public Observable<ModuleDataBean> load(int moduleId, int page) {
        return Observable.fromCallable(() -> {
            String body = get(moduleId, page);
            // Example: module 5, page 2 is stored under "5_2" with its time under "m5_2". The
            // write happens before parsing, so an answer that fails in fetch is still stored, and
            // apply writes in the background.
            context.getSharedPreferences("WallpaperCache", 0).edit()
                    .putString(moduleId + "_" + page, body)
                    .putLong("m" + moduleId + "_" + page, System.currentTimeMillis())
                    .apply();
            return fetch(moduleId, body);
        }).subscribeOn(Schedulers.io());
    }

    // GETs the raw answer for one page of a module: an IOException when the transfer fails or
    // the status is other than 2xx, so both reach the callers as one network failure.
    public static String get(int moduleId, int page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/module?moduleId=" + moduleId + "&page=" + page).openConnection();
        // Each limit is 10 s; the read limit applies to each blocking read, not to the whole
        // transfer.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // The collected bytes are decoded as UTF-8 whatever charset the answer declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown status error.
            connection.disconnect();
        }
    }

    // Reads dataMap[moduleId] of a page answer; a missing key throws.
    public ModuleDataBean fetch(Integer moduleId, String json) throws Exception {
        return ModuleDataBean.fromJson(new JSONObject(json).getJSONObject("dataMap").getJSONObject(String.valueOf(moduleId)));
    }
}
