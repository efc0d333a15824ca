/*
 * Fragment base for the view half of a presenter pair. onCreateView inflates the layout, caches
 * the context and host activity, builds the presenter, runs the subclass hooks in a fixed order,
 * and only then starts the presenter. onDestroy destroys the presenter before the fragment itself
 * is torn down, so a presenter created in onCreateView is always paired with a destroy.
 */
package core.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import core.mvp.presenter.BasePresenter;
import core.mvp.view.BaseView;

public abstract class BaseViewImpl<P extends BasePresenter> extends Fragment implements BaseView {
    public Activity host;
    public P presenter;
    public View rootView;
    public Context context;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void restoreData(Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        context = getContext();
        host = getActivity();
        presenter = createPresenter();
        initViews();
        initListeners();
        initData(savedInstanceState);
        // restoreData runs only when the fragment is recreated with saved state, and after
        // initData, so restored values overwrite the freshly built defaults.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
        // start comes last, so views, listeners and data are in place before the presenter first
        // drives them.
        presenter.start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }
}
