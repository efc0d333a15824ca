/*
 * Abstract view base that binds BaseViewImpl to a presenter type P.
 */
package app.calltab.ui;

import core.mvp.presenter.BasePresenter;
import core.mvp.view.impl.BaseViewImpl;

public abstract class BasePresenterView<P extends BasePresenter>
        extends BaseViewImpl<P> {

}
