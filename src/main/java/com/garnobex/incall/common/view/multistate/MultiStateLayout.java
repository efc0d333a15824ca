/*
 * FrameLayout that picks its visible children purely by id on every setState call, so children
 * added after inflation are also covered.
 */
package com.garnobex.incall.common.view.multistate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.slightlysweetcam.youtuo.studio.R;

/**
 * Shows one state of its children: 1 content (every child but the error and loading views),
 * 2 or 3 error/empty (only layout_error), 4 loading (only layout_loading).
 */
public class MultiStateLayout extends FrameLayout {

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so they start in state 1 with the error and
        // loading views hidden.
        setState(1);
    }

    /**
     * Any other number, such as 0 or 5, hides every child, since no branch makes a child visible
     * for it.
     */
    public void setState(int state) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            boolean visible;
            if (child.getId() == R.id.layout_error) {
                visible = state == 2 || state == 3;
            } else if (child.getId() == R.id.layout_loading) {
                visible = state == 4;
            } else {
                visible = state == 1;
            }
            // GONE rather than INVISIBLE, so hidden children take no space in the layout.
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
