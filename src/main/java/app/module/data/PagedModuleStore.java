/*
 * Process-wide store that pages each module's contents into LiveData and tracks which loads are in
 * flight. Each module id maps to one PageState, created on first use, which holds the last applied
 * page, an end flag and a LiveData with every page appended so far. loadPage updates that state as
 * responses arrive, and loadingModuleIds lets callers skip duplicate requests. The module list
 * shares the same flag list under id 131755 and is published through moduleListData. loadPage sets
 * its flag when it is called, before anyone subscribes.
 */
package app.module.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.garnobex.incall.bean.ContentBean;
import com.garnobex.incall.bean.ContentInfoBean;
import com.garnobex.incall.bean.ModuleDataBean;

import com.common.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * -------------------------------------------------------------------------------
 * @explain 模块数据分页处理
 * -------------------------------------------------------------------------------
 */
public class PagedModuleStore extends ModuleRepository {
    /**
     * Built once by double-checked locking on a volatile field, so concurrent callers get one
     * instance; the first caller's context is the one kept.
     */
    public static volatile PagedModuleStore instance;

    /**
     * Ids of modules with a request in flight; each setLoading call adds or removes one entry.
     */
    public ArrayList<Integer> loadingModuleIds = new ArrayList<Integer>();

    public HashMap<Integer, PageState> pageStates;

    public MutableLiveData<List<ModuleDataBean>> moduleListData;

    public static PagedModuleStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PagedModuleStore.class) {
                if (instance == null) {
                    instance = new PagedModuleStore(context);
                }
            }
        }
        return instance;
    }

    public PagedModuleStore(Context context) {
        super(context);
        moduleListData = new MutableLiveData<>();
        pageStates = new HashMap<>();
    }

    //加载某个页码内容
    public io.reactivex.Observable<ModuleDataBean> loadPage(int moduleId, int page) {
        // The flag is cleared on every path: a handled, empty or duplicate page here, a failure in
        // doOnError.
        setLoading(moduleId, true);
        // The cast expects the ModuleLoader that ModuleRepository.createLoader builds.
        return ((ModuleLoader) loader).load(moduleId, page)
                .map(ModuleRepository::markChargeable)
                .map(moduleData -> {
                    if (moduleData == null) return null;

                    PageState pageState = getPageState(moduleId);
                    // An empty page marks the module as fully loaded so that loadMore stops; page
                    // and contents stay as they were.
                    if (moduleData.getContents() == null || moduleData.getContents().isEmpty()) {
                        pageState.endReached = true;
                        setLoading(moduleId, false);
                        return moduleData;
                    }

                    // Drops a response for a page that is not beyond the last applied one, for
                    // example a second page-2 reply after page 2 was appended, so no items are
                    // added twice.
                    if (pageState.page >= page) {
                        setLoading(moduleId, false);
                        return moduleData;
                    } else {
                        pageState.page = page;
                    }

                    //添加到模块所对应的liveData以更新界面
                    List<ContentInfoBean> pageContents = new ArrayList<>();
                    List<ContentBean> contents = moduleData.getContents();
                    for (ContentBean item : contents) {
                        pageContents.add(item.getContentInfo());
                    }

                    MutableLiveData<List<ContentInfoBean>> contentsLd = pageState.contents;
                    List<ContentInfoBean> oldList = contentsLd.getValue();
                    // Later pages are appended in place to the list the LiveData already holds, so
                    // the posted value is one growing list; 20 items from page 1 plus 20 from page
                    // 2 give 40.
                    if (oldList != null && !oldList.isEmpty()) {
                        oldList.addAll(pageContents);
                        pageContents = oldList;
                    }

                    // postValue delivers the update on the main thread, so this map can run on any
                    // thread.
                    contentsLd.postValue(pageContents);
                    setLoading(moduleId, false);

                    return moduleData;
                }).doOnError(throwable -> setLoading(moduleId, false));
    }

    /**
     * Publishes the child modules only when there are some and keeps the previous value otherwise;
     * the module-list flag is cleared in every case.
     */
    public ModuleDataBean handleModules(ModuleDataBean moduleDataBean) throws Exception {
        if (moduleDataBean != null) {
            List<ModuleDataBean> childmodules = moduleDataBean.getChildmodules();
            //更新模块列表
            if (childmodules != null && !childmodules.isEmpty()) {
                moduleListData.postValue(childmodules);
            }
        }
        setLoading(131755, false);
        return moduleDataBean;
    }

    //加载模块出错,获取不到模块列表
    public void onWallpaperError(Throwable e) throws Exception {
        LogUtil.d("LoadedModel",
                "尝试获取壁纸分页失败:" + e.getMessage());
        // Posting null reaches showModules and leaves the value null, so the next loadWallpaper
        // loads again.
        moduleListData.postValue(null);
    }

    //-------------------模块下详情列表数据相关--------------------------------------------------------

    public static void logPageError(PageState pageState, Throwable e) throws Exception {
        LogUtil.d("LoadedModel",
                "尝试获取分页内容失败:" + e.getMessage());
        // Resetting to null and page 0 makes the next loadContents request page 1 again and keep it.
        pageState.page = 0;
        pageState.contents.postValue(null);
    }

    /**
     * Only logs; page stays unchanged, so the next loadMore requests the same page number.
     */
    public static void logLoadMoreError(Throwable e) throws Exception {
        LogUtil.d("LoadedModel",
                "尝试获取更多分页内容失败:" + e.getMessage());
    }

    /**
     * Runs through doOnError before the subscriber's error handler and clears the module-list flag
     * so a retry is not blocked.
     */
    public void onLoadFailed(Throwable throwable) throws Exception {
        setLoading(131755, false);
    }

    //------------------加载数据状态管理数据相关------------------------------------------------------

    //查找指定的模块是否正在加载
    public final boolean isLoading(int moduleId) {
        return loadingModuleIds.contains(moduleId);
    }

    public final void setLoading(int moduleId, boolean loading) {
        if (loading) {
            // Integer.valueOf makes the remove below match by value rather than by list index.
            loadingModuleIds.add(Integer.valueOf(moduleId));
        } else {
            loadingModuleIds.remove(Integer.valueOf(moduleId));
        }
    }

    @NonNull
    public final PageState getPageState(int moduleId) {
        // Creates the state lazily and keeps it, so a module's contents LiveData stays the same
        // object for the store's lifetime; ModulePresenter relies on that identity.
        PageState pageState = pageStates.get(moduleId);
        if (pageState == null) {
            pageState = new PageState();
            pageStates.put(moduleId, pageState);
        }
        return pageState;
    }

    /**
     * Per-module paging state. A page of 0 means nothing has been applied, so the first page
     * loaded is page 1.
     */
    public static class PageState {
        //读取的是第几页的数据
        public int page = 0;
        //是否已经读取到了最后一页数据
        public boolean endReached = false;
        //该页数据对应的LiveData
        public MutableLiveData<List<ContentInfoBean>> contents;

        public PageState() {
            contents = new MutableLiveData<>();
        }
    }
}
