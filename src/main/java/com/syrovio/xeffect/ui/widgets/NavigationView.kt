/*
 * After inflation every child with an id becomes an item that selects itself on click.
 * setSelectedId marks only the child with that id as selected and notifies the listener, also for
 * calls from code or an id already selected. The setters look up the child by id and then its
 * inner view, so an id that is not a child, or a child lacking that view, throws
 * NullPointerException.
 */
package com.syrovio.xeffect.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.slightlysweetcam.youtuo.studio.R

/**
 * Bottom bar. Its items are its child views with the ids menu_item_*; each holds a nav_item_title
 * and a nav_item_red_point.
 */
class NavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children without an id (the middle space) are no items.
            if (child.id != View.NO_ID) {
                child.setOnClickListener { setSelectedId(it.id) }
            }
        }
    }

    fun setItemTitle(@IdRes id: Int, title: String) {
        findViewById<View>(id).findViewById<TextView>(R.id.nav_item_title).text = title
    }

    fun setItemVisibility(@IdRes id: Int, visibility: Int) {
        findViewById<View>(id).visibility = visibility
    }

    fun setRedPointVisible(@IdRes id: Int, visible: Boolean) {
        findViewById<View>(id).findViewById<View>(R.id.nav_item_red_point).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setSelectedId(@IdRes id: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.isSelected = child.id == id
        }
        // Called after the selection states are updated, so the listener sees the new selection.
        listener?.invoke(id)
    }
}
