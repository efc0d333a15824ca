/*
 * Data model for modules that builds a loader and a prefs-backed cache and lets the loader reach
 * that cache. markChargeable marks each content of a loaded module before the paging code uses it.
 */
package app.module.data;

import android.content.Context;

import com.garnobex.incall.bean.ContentBean;
import com.garnobex.incall.bean.ModuleDataBean;

import core.mvp.BaseModel;
import core.mvp.source.BaseLoader;
import core.mvp.source.cache.prefs.PrefsReader;
import core.mvp.source.remote.base.DataLoader;

import java.util.List;

public class ModuleRepository extends BaseModel {

    public ModuleRepository(Context context) {
        super(context);
    }

    @Override
    public DataLoader createLoader() {
        // The loader receives the cache field cast to ModuleCache, which is how callers read
        // cached prefs through loader.cache.
        return new ModuleLoader(context, (ModuleCache) cache);
    }

    @Override
    public PrefsReader createCache() {
        return new ModuleCache(context);
    }

    @Override
    public void init() {}

    public static class ModuleLoader extends BaseLoader {
        public ModuleCache cache;

        public ModuleLoader(Context context, ModuleCache cache) {
            super(context);
            this.cache = cache;
        }

        /**
         * Passes the string and the id to fetch in swapped order, id first; ModulePresenter uses
         * it to build a result from cached text without calling load.
         */
        public ModuleDataBean fetchPage(String url, Integer integer) throws Exception {
            return fetch(integer, url);
        }

    }

    /**
     * Sets chargetype to 1 on every content's info. A null bean or a null content list is returned
     * unchanged.
     */
    public static ModuleDataBean markChargeable(ModuleDataBean moduleDataBean) throws Exception {
        if (moduleDataBean != null) {
            List<ContentBean> contents = moduleDataBean.getContents();
            if (contents != null) {
                for (ContentBean contentBean : contents) {
                    contentBean.getContentInfo().setChargetype(1);
                }
            }
        }
        return moduleDataBean;
    }

    public static class ModuleCache extends PrefsReader {

        public ModuleCache(Context context) {
            super(context, "WallpaperCache", 0);
        }
    }
}
