/*
 * Operations the module screen calls on its presenter: load the module list, select a module, load
 * its first and later content pages, and open a chosen content.
 */
package app.calltab.ui;

import com.garnobex.incall.bean.ContentInfoBean;
import com.garnobex.incall.bean.ModuleDataBean;

import core.mvp.presenter.BasePresenter;

/**
 * -------------------------------------------------------------------------------
 * @explain UI和Model交互Interface
 * -------------------------------------------------------------------------------
 */
public interface ModulePresenterContract extends BasePresenter {
    void loadWallpaper();

    void loadContents();

    void loadMore();

    /**
     * 内容列表中点击了某个内容
     */
    void openContent(ContentInfoBean contentInfoBean);

    void setModule(ModuleDataBean moduleDataBean);
}
