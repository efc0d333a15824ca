/*
 * Base for a per-item-type binder: subclasses create view holders and bind items to them, while
 * the owning adapter and its Context sit in public fields that are set from outside.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BinderAdapter<T, VH : BaseViewHolder>{
    @JvmField
    var adapter: BaseBinderAdapter? = null

    @JvmField
    var attachedContext: Context? = null

    private val clickViewIds by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    private val longClickViewIds by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    /**
     * checkNotNull throws IllegalStateException while attachedContext is still null, so a call
     * made before attachment fails instead of returning null.
     */
    val context: Context
        get() {
            val context = attachedContext
            checkNotNull(context) {
                "This $this has not been attached to BaseBinderAdapter yet.\n                    You should not call the method before onCreateViewHolder()."
            }
            return context
        }

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun convert(holder: VH, item: T)
}
