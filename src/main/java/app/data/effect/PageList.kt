/*
 * BaseQuickAdapter that binds each ContentBean to item_page_content, loading dpreview into the
 * image with Glide and putting the name in the text. LoadMoreModule adds the library's load-more
 * support to the grid.
 */
package app.data.effect

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garnobex.incall.bean.ContentBean
import com.slightlysweetcam.youtuo.studio.R

/**
 * Grid adapter of one module's contents: preview image and name, with load-more.
 */
class PageList : BaseQuickAdapter<ContentBean, BaseViewHolder>(R.layout.item_page_content), LoadMoreModule {

    // Set by CutoutFragment for the head-video entrance; nothing reads it.
    var headVideoEntrance: Boolean = false

    override fun convert(holder: BaseViewHolder, item: ContentBean) {
        // contentInfo may be null; the safe calls then hand null both to Glide and to the text
        // view instead of throwing.
        Glide.with(context).load(item.contentInfo?.dpreview).into(holder.getView<ImageView>(R.id.page_item_iv))
        holder.getView<TextView>(R.id.page_item_tv).text = item.contentInfo?.name
    }
}
