/*
 * Gives each tab in the tab row a left inset of 14sp converted to pixels. The inset is computed
 * once, from the fragment's display metrics, when the decoration is created.
 */
package app.calltab.ui;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TabSpacingDecoration extends RecyclerView.ItemDecoration {

    public final CallListFragment fragment;
    public final int spacing;
    public TabSpacingDecoration(CallListFragment callListFragment) {
        this.fragment=callListFragment;
        // Reads resources through the fragment, so it must be built while the fragment is
        // attached. For example, a scaled density of 3 gives 42.
        this.spacing = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP,14f, fragment.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildLayoutPosition(view);
        if (position != 0) {
            outRect.set(spacing, 0, 0, 0);
        } else {
            outRect.set(spacing, 0, 0, 0);
        }
    }
}
