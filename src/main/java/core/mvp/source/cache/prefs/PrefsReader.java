/*
 * Wraps one named SharedPreferences file, opened once in the constructor, and reads string values
 * from it, falling back to the caller's default.
 */
package core.mvp.source.cache.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsReader {
    public SharedPreferences prefs;

    public PrefsReader(Context c, String name, int mode) {
        prefs = c.getSharedPreferences(name, mode);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}
