/*
 * getContext returns null while view is null and otherwise the view's own context.
 */
package core.mvp;

import android.content.Context;

import core.mvp.presenter.BasePresenter;
import core.mvp.view.BaseView;

public abstract class AbstractPresenter<V extends BaseView> implements BasePresenter {
    public V view;

    public AbstractPresenter(V view) {
        this.view = view;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }
}
