// Stand-in for the Fragmentation library (not served to this build): only the members this app calls; root loading, show/hide and the visible/invisible/lazy-init callbacks.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Visibility here follows only hidden state, pause and resume, and the parent, while the library
 * also follows setUserVisibleHint, so an off-screen ViewPager page that is resumed and not hidden
 * counts as visible here.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean supportVisible;
    private boolean lazyInitDone;
    private boolean visibleBeforePause;
    private Bundle savedState;

    static void loadRoots(FragmentManager manager, int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    static void showHide(FragmentManager manager, ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction().show((Fragment) showFragment);
        if (hideFragment == null) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != showFragment) {
                    transaction.hide(fragment);
                }
            }
        } else {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        loadRoots(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        if (!isHidden() && isParentVisible()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleBeforePause && !isHidden() && isParentVisible()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visibleBeforePause = supportVisible;
        dispatchVisible(false);
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        return parent == null || (parent instanceof ISupportFragment && ((ISupportFragment) parent).isSupportVisible());
    }

    private void dispatchVisible(boolean visible) {
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            for (Fragment child : getChildFragmentManager().getFragments()) {
                // A child whose view is not made yet turns visible in its own onActivityCreated.
                if (child instanceof SupportFragment && !child.isHidden() && child.getView() != null) {
                    ((SupportFragment) child).dispatchVisible(true);
                }
            }
        } else {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchVisible(false);
                }
            }
            onSupportInvisible();
        }
    }
}
