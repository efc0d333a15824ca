/*
 * Shows effect items as images in a list, marks the selected position with a cover, and passes
 * every click on to itemClickListener. A click updates selectedPosition first, but only for items
 * that may be selected.
 */
package app.cutout.result

import android.view.View
import app.data.effect.model.EffectDataBean
import app.effect.EffectItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syrovio.xeffect.ui.effect.result.EffectItemView
import com.slightlysweetcam.youtuo.studio.R

class EffectResultAdapter(
        list: MutableList<EffectItem<EffectDataBean>> = ArrayList()
) : BaseQuickAdapter<EffectItem<EffectDataBean>, BaseViewHolder>(R.layout.effect_item, list) {

    var itemClickListener: ((adapter: EffectResultAdapter,
                             view: View, position: Int, item: EffectItem<EffectDataBean>) -> Unit)? =
            null
    /**
     * -1 means nothing is selected, so no item shows the cover.
     */
    var selectedPosition = -1

    init {
        setOnItemClickListener { _, view, position ->
            onItemClick(view, position)
        }
    }

    override fun convert(holder: BaseViewHolder, item: EffectItem<EffectDataBean>) {
        holder.getView<EffectItemView>(R.id.effect_item_view).apply {
            setImage(item.data?.image)
            setCoverVisible(selectedPosition == holder.layoutPosition)
        }
    }

    private fun onItemClick(view: View, position: Int) {
        val item = data[position]
        // An item is selectable when it is enabled with state 0, or has state 2 at all. A state-1
        // item keeps the old selection but still reaches the listener.
        if ((item.enabled && item.state == 0) || item.state == 2) {
            selectedPosition = position
        }
        itemClickListener?.invoke(this, view, position, item)
    }
}
