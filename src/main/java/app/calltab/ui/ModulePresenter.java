/*
 * Presenter for a module screen: it loads a module list, then pages through the contents of the
 * selected module and pushes each result to the ModuleView. Data flows one way. PagedModuleStore
 * fills LiveData objects and the presenter only observes them, so load calls return nothing and
 * results arrive through showModules and showContents. setModule must come before loadContents or
 * loadMore can do anything, and both need a non-null view because observers bind to its lifecycle
 * owner. The static helpers give each content a display count text, memoised per file-name key so
 * that repeated items show the same value.
 */
package app.calltab.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.syrovio.xeffect.App;
import com.syrovio.xeffect.effect.video.ui.smallvideo.detail.HeadVideoEditorActivity;
import com.garnobex.incall.bean.ContentInfoBean;
import com.garnobex.incall.bean.ModuleDataBean;
import com.slightlysweetcam.youtuo.studio.R;

import app.calltab.VideoListCache;
import app.module.data.ModuleRepository;
import app.module.data.PagedModuleStore;

import com.common.lib.util.LogUtil;

import core.mvp.AbstractPresenter;
import core.mvp.source.cache.prefs.PrefsReader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ModulePresenter extends AbstractPresenter<ModuleView> implements ModulePresenterContract {

    /**
     * The module chosen through setModule; loadContents and loadMore do nothing while it is null,
     * and openContent does not start the player.
     */
    public ModuleDataBean moduleData;

    //模块列表
    public LiveData<List<ModuleDataBean>> moduleListLiveData;

    //模块下内容列表，每有新获取到的内容页数据时，出发
    public Observer<List<ContentInfoBean>> contentObserver = contentListData -> {
        //Note:此处View可能为空
        if (view != null) {

            // Receives the whole accumulated list on each page change, not just the new page,
            // because the store appends into one list; it receives null after a first-page
            // failure.
            view.showContents(contentListData);

            //只缓存文头10个视频,以便开启视频页的时候使用
            if (contentListData != null
                    && !contentListData.isEmpty()
                    && contentListData.size() >= 10) {
                // Caching runs only once at least 10 items exist. The first module to reach this
                // point binds the shared cache, and later modules leave its lists alone.
                VideoListCache cache = VideoListCache.getInstance();
                Context context = getContext();
                int moduleId = moduleData.getModuleId();
                if (!cache.moduleBound) {
                    cache.moduleId = moduleId;
                    cache.moduleBound = true;
                }
                if (cache.moduleId == moduleId) {
                    // Stores the same list instance the store keeps appending to, so
                    // cache.contents grows with later pages; the cast holds because the store
                    // posts ArrayList instances.
                    cache.contents = (ArrayList<ContentInfoBean>) contentListData;
                    if (!contentListData.isEmpty()) {
                        // firstContents is rebuilt as a fresh copy of items 0 to 9 on every
                        // update, so it keeps the first ten even as contents grows.
                        cache.firstContents = new ArrayList<>();
                        for (int index = 0; index < 10; index++) {
                            cache.firstContents.add(contentListData.get(index));
                        }
                    }
                }
                //有待打开的视频页时立即打开
                if (cache.pendingOpen) {
                    // A pending open request is served with the cached position, list and module
                    // id; clearing pendingOpen afterwards makes it fire once.
                    HeadVideoEditorActivity.start(context, cache.position, cache.contents, cache.moduleId, true);
                    cache.pendingOpen = false;
                }
            }

        }
    };

    public LiveData<List<ContentInfoBean>> contentListLiveData;

    public PagedModuleStore moduleStore;

    public ModulePresenter(ModuleView moduleView) {
        super(moduleView);
        // The store is a process-wide singleton, so every presenter shares its page states,
        // loading flags and module list.
        moduleStore = PagedModuleStore.getInstance(getContext());
    }

    @Override
    public void start() {
        //加载模块列表
        loadWallpaper();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setModule(ModuleDataBean moduleData) {
        this.moduleData = moduleData;
        // Changing the module rebinds the content observer at once and loads page 1 if that module
        // has no contents yet.
        loadContents();//加载模块的内容
    }

    @Override
    public void loadContents() {
        if (moduleData != null && view != null) {
            int moduleId = moduleData.getModuleId();
            LiveData<List<ContentInfoBean>> pagedLiveData =
                    moduleStore.getPageState(moduleId).contents;

            //换了分页liveData
            if (contentListLiveData != pagedLiveData) {
                if (contentListLiveData != null) {
                    // Detaching the old module's LiveData keeps its later page posts from reaching
                    // this view. The identity check above relies on getPageState returning the
                    // same LiveData for a module on every call.
                    contentListLiveData.removeObserver(contentObserver);
                }
                contentListLiveData = pagedLiveData;
                // Observing with the view's lifecycle owner delivers the current value when one
                // exists, so returning to a loaded module redraws without a new request.
                contentListLiveData.observe(view.getLifecycleOwner(), contentObserver);
            }

            //未加载过时加载第一页
            // A page request already in flight for this module is not repeated.
            if (moduleStore.loadingModuleIds.contains(moduleId)) {
                LogUtil.d("LoadedModel", "尝试获取分页内容: 正在获取中");
            } else {
                PagedModuleStore.PageState pageState = moduleStore.getPageState(moduleId);
                // A null value means page 1 never loaded or its load failed, since logPageError
                // resets the value to null.
                if (pageState.contents.getValue() == null) {
                    // The emitted value is ignored; contents reach the view through the LiveData
                    // bound above.
                    moduleStore.loadPage(moduleId, 1)
                            .subscribe(x -> {},
                                    e -> PagedModuleStore.logPageError(pageState, e));
                } else {
                    LogUtil.d("LoadedModel",
                            "尝试获取分页内容: " + moduleId + " 已加载");
                }
            }
        }
    }

    @Override
    public void loadMore() {
        if (moduleData != null && view != null) {
            int moduleId = moduleData.getModuleId();
            if (moduleStore.loadingModuleIds.contains(moduleId)) {
                LogUtil.d("LoadedModel", "尝试获取更多分页内容: 正在获取中");
            } else {
                PagedModuleStore.PageState pageState = moduleStore.getPageState(moduleId);
                if (!pageState.endReached) {
                    // Example: with page 2 applied, this requests page 3. A failed request leaves
                    // page unchanged, so the next call retries the same page number.
                    int nextPage = pageState.page + 1;
                    moduleStore.loadPage(moduleId, nextPage)
                            .subscribe(x -> {},
                                    PagedModuleStore::logLoadMoreError);
                } else {
                    LogUtil.d("LoadedModel",
                            "尝试获取更多分页内容: " + moduleId + " 没有更多数据了");
                }
            }
        }
    }

    @Override
    public void loadWallpaper() {

        // Without a view there is no lifecycle owner to observe with, so nothing is loaded.
        if (view == null) return;

        // The module-list observer is attached once per presenter, and later calls reuse it.
        if (moduleListLiveData == null) {
            moduleListLiveData = moduleStore.moduleListData;
            moduleListLiveData.observe(view.getLifecycleOwner(),
                    moduleDataBean -> {
                        if (view != null) view.showModules(moduleDataBean);
                    });
        }

        // The id 131755 is the loading key and cache key for the module list; it shares
        // loadingModuleIds with the content pages.
        if (moduleStore.isLoading(131755)) {
            LogUtil.d("LoadedModel", "尝试获取壁纸分页: 正在获取中");
        } else if (moduleStore.moduleListData.getValue() == null) {
            // The flag is set before any work starts; handleModules clears it on success and
            // onLoadFailed clears it on error.
            moduleStore.setLoading(131755, true);
            ModuleRepository.ModuleLoader loader = (ModuleRepository.ModuleLoader) moduleStore.loader;
            String cachedData = null;
            //一天内的缓存直接使用
            long currentTimeMillis = System.currentTimeMillis();
            PrefsReader cache = loader.cache;
            if (cache != null
                    && currentTimeMillis - cache.prefs.getLong("m131755_0", 0L) < 86400000L) {
                String cached = loader.cache.getString("131755_0", null);
                if (!TextUtils.isEmpty(cached)) {
                    cachedData = cached;
                }
            }
            io.reactivex.Observable<ModuleDataBean> source;
            if (!TextUtils.isEmpty(cachedData)) {
                String data = cachedData;
                // The cached string is handed to fetchPage on the io scheduler instead of calling
                // load.
                source = io.reactivex.Observable.just(131755).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map(id -> loader.fetchPage(data, id));
            } else {
                // With no fresh cache, page 0 of the module list is requested from the loader.
                source = loader.load(131755, 0).subscribeOn(io.reactivex.schedulers.Schedulers.io());
            }
            // handleModules posts the child modules. On error, doOnError clears the flag before
            // onWallpaperError posts null, so the list stays null and the next loadWallpaper tries
            // again.
            source.map(moduleStore::handleModules)
                    .doOnError(moduleStore::onLoadFailed)
                    .subscribe(x -> {}, moduleStore::onWallpaperError);
        } else {
            LogUtil.d("LoadedModel", "尝试获取壁纸分页: 已加载");
        }
    }

    @Override
    public void openContent(ContentInfoBean contentInfoBean) {

        // Takes the list of the module currently observed, so the index passed on is a position in
        // that accumulated list.
        ArrayList<ContentInfoBean> contentList =
                (ArrayList<ContentInfoBean>) contentListLiveData.getValue();

        if (moduleData != null && contentList != null) {
            // Every item gets its count and download texts filled before the player opens;
            // memoised values keep them stable across opens.
            for (ContentInfoBean item : contentList) {
                randomCountBeanText(item);
                formatDownloadCount(item);
            }

            // Passes false as the last argument, while the pending-open path in contentObserver
            // passes true.
            HeadVideoEditorActivity.start(getContext(),
                    contentList.indexOf(contentInfoBean),
                    contentList,
                    moduleData.getModuleId(),
                    false);
        }
    }


    /**
     * Shared by all presenters for the life of the process. Keys are the file-name tail of the
     * video url, or of the developer field when the url is null.
     */
    public static HashMap<String, String> countTexts = new HashMap<>();
    public static HashMap<String, String> downloadCountTexts = new HashMap<>();

    /**
     * Returns the bean's own text when set. Otherwise it looks up countTexts by key and draws a
     * new value only on a miss, storing it in the map and on the bean. Returns "" for a null bean
     * or when url and developer are both null.
     */
    public static String randomCountText(ContentInfoBean contentInfo) {
        if (contentInfo == null) return "";
        if (TextUtils.isEmpty(contentInfo.getRandomCountText())) {
            String key;
            if (contentInfo.getVideoUrl() == null) {
                if (contentInfo.getDeveloper() == null) return "";
                String developer = contentInfo.getDeveloper();
                // With no separator the whole value is the key.
                key = developer.substring(Math.max(0, developer.lastIndexOf(File.separator)));
            } else {
                String videoUrl = contentInfo.getVideoUrl();
                // Example: "/v/a.mp4" gives the key "/a.mp4"; the separator stays in the key.
                key = videoUrl.substring(videoUrl.lastIndexOf(File.separator));
            }

            String text = countTexts.get(key);
            if (!TextUtils.isEmpty(text)) {
                contentInfo.setRandomCountText(text);
                return text;
            }

            Random random = new Random();
            int next = random.nextInt(90) + 10;
            // nextInt(90) + 10 yields 10 to 99, and dividing by 10 gives 1.0 to 9.9; for example
            // 37 becomes 3.7, formatted as "3.7".
            float number = next / 10.0f;
            String countText =
                    new DecimalFormat("#.0").format(number);

            // The number is inserted into the collect_count string resource, so the surrounding
            // words come from the app's resources.
            String quotingText = String.format(
                    App.instance.getContext()
                            .getString(R.string.collect_count), countText);

            countTexts.put(key, quotingText);
            contentInfo.setRandomCountText(quotingText);
            return quotingText;
        } else {
            return contentInfo.getRandomCountText();
        }
    }

    /**
     * Same steps as randomCountText without the null-bean check, so the bean must be non-null;
     * both methods share countTexts.
     */
    public static String randomCountBeanText(ContentInfoBean contentInfo) {
        if (TextUtils.isEmpty(contentInfo.getRandomCountText())) {
            String key;
            if (contentInfo.getVideoUrl() == null) {
                if (contentInfo.getDeveloper() == null) return "";
                String developer = contentInfo.getDeveloper();
                key = developer.substring(Math.max(0, developer.lastIndexOf(File.separator)));
            } else {
                String videoUrl = contentInfo.getVideoUrl();
                key = videoUrl.substring(videoUrl.lastIndexOf(File.separator));
            }

            String text = countTexts.get(key);
            if (!TextUtils.isEmpty(text)) {
                contentInfo.setRandomCountText(text);
                return text;
            }

            Random random = new Random();
            int next = random.nextInt(90) + 10;
            float number = next / 10.0f;
            String countText =
                    new DecimalFormat("#.0").format(number);

            String quotingText = String.format(
                    App.instance.getContext()
                            .getString(R.string.collect_count), countText);

            countTexts.put(key, quotingText);
            contentInfo.setRandomCountText(quotingText);
            return quotingText;
        } else {
            return contentInfo.getRandomCountText();
        }
    }

    /**
     * Mirrors randomCountBeanText for the download text field, memoised in downloadCountTexts, so
     * its value is drawn independently of the count text for the same key.
     */
    public static String formatDownloadCount(ContentInfoBean bean) {
        if (TextUtils.isEmpty(bean.getRandomCountTextDownload())) {
            String key;
            if (bean.getVideoUrl() == null) {
                if (bean.getDeveloper() == null) return "";
                String developer = bean.getDeveloper();
                key = developer.substring(Math.max(0, developer.lastIndexOf(File.separator)));
            } else {
                String videoUrl = bean.getVideoUrl();
                key = videoUrl.substring(videoUrl.lastIndexOf(File.separator));
            }

            String text = downloadCountTexts.get(key);
            if (!TextUtils.isEmpty(text)) {
                bean.setRandomCountTextDownload(text);
                return text;
            }

            Random random = new Random();
            int next = random.nextInt(90) + 10;
            float number = next / 10.0f;
            String countText =
                    new DecimalFormat("#.0").format(number);

            String quotingText = String.format(
                    App.instance.getContext()
                            .getString(R.string.collect_count), countText);

            downloadCountTexts.put(key, quotingText);
            bean.setRandomCountTextDownload(quotingText);
            return quotingText;
        } else {
            return bean.getRandomCountTextDownload();
        }
    }
}
