/*
 * Callbacks the presenter drives with module and content lists, plus the lifecycle owner that
 * decides when LiveData updates reach the view.
 */
package app.calltab.ui;

import androidx.lifecycle.LifecycleOwner;

import com.garnobex.incall.bean.ContentInfoBean;
import com.garnobex.incall.bean.ModuleDataBean;

import core.mvp.view.BaseView;

import java.util.List;

public interface ModuleView extends BaseView {

    /**
     * 墙纸列表
     */
    void showModules(List<ModuleDataBean> moduleDataBeanList);

    /**
     * 详情列表
     */
    void showContents(List<ContentInfoBean> contentList);

    LifecycleOwner getLifecycleOwner();
}
