/*
 * Appends call show video records to a JSON array string in preferences, through a lazily built
 * singleton. Each insert reads the whole array, adds one object, and writes the whole string back
 * with apply.
 */
package lib.video.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The videos set as call show, kept as a JSON array under "videos" in its own preferences file.
 */
public class CallShowVideoStore {

    private static CallShowVideoStore instance;

    private final SharedPreferences preferences;

    private CallShowVideoStore(Context context) {
        preferences = context.getSharedPreferences("call_show_video_store", Context.MODE_PRIVATE);
    }

    public static CallShowVideoStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold an activity.
            instance = new CallShowVideoStore(context.getApplicationContext());
        }
        return instance;
    }

    public void insert(VideoItem item) {
        try {
            // A missing key starts from an empty array; entries are never deduplicated, so
            // inserting the same id twice stores two objects.
            JSONArray videos = new JSONArray(preferences.getString("videos", "[]"));
            JSONObject video = new JSONObject();
            video.put("id", item.id);
            video.put("path", item.path);
            video.put("previewPath", item.previewPath);
            videos.put(video);
            preferences.edit().putString("videos", videos.toString()).apply();
        } catch (JSONException e) {
            // Malformed stored JSON makes insert throw IllegalStateException, and the stored value
            // is left unchanged.
            throw new IllegalStateException(e);
        }
    }

    public static class VideoItem {
        public String id;
        public String path;
        public String previewPath;
    }
}
