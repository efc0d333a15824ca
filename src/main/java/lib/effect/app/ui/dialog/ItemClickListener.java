/*
 * Click callback for dialog items; onClose has an empty default, so implementers may skip it.
 */
package lib.effect.app.ui.dialog;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(ClickItem item, View view, int position);

    default void onClose() {}
}
