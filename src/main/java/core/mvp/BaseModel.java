/*
 * The constructor calls createCache, then createLoader, then init. All three run before a
 * subclass's own field initializers, so these overrides must not rely on subclass fields.
 */
package core.mvp;

import android.content.Context;

import core.mvp.source.cache.prefs.PrefsReader;
import core.mvp.source.remote.base.DataLoader;

public abstract class BaseModel {
    public Context context;
    public PrefsReader cache;
    public DataLoader loader;

    public BaseModel(Context context) {
        this.context = context;
        cache = createCache();
        loader = createLoader();
        init();
    }

    public abstract DataLoader createLoader();

    public abstract PrefsReader createCache();

    public abstract void init();
}
