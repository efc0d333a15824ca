/*
 * Multi-type list for the effect tab, where every row spans the full grid width. A banner row
 * binds a horizontal, page-snapping inner list with a dot indicator, and its page taps go to
 * itemListener. A list row binds a four-column tile grid whose taps go to actionListener. Video
 * pages record their player by page index in the banner binder's VideoHolder and in
 * VideoPlayerRegistry. The VideoHolder players are released when the lifecycle passed in is
 * destroyed.
 */
package com.syrovio.xeffect.ui.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.effects.home.data.EffectBannerData
import app.effects.home.data.EffectClickData
import app.effects.home.data.EffectItemData
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.slightlysweetcam.youtuo.studio.R

/**
 * Home list of the effect tab: the banner row (EffectBannerData) and the tile grid row (EffectListData).
 */
class EffectAdapter(data: MutableList<Any>, lifecycle: Lifecycle) : BaseBinderAdapter(data), LoadMoreModule {
    // 点击功能入口
    var actionListener: ((EffectClickData) -> Unit)? = null
    // 点击推荐栏条目
    var itemListener: ((EffectItemData) -> Unit)? = null

    /**
     * A property, so the lifecycle observer and PageAdapter reach the same VideoHolder and row
     * position.
     */
    val bannerBinder = BannerBinder()

    init {
        addItemBinder(EffectBannerData::class.java, bannerBinder)
        addItemBinder(EffectListData::class.java, ListBinder())
        // Each row takes the whole width of the 3-column grid.
        setGridSpanSizeLookup { _, _, _ -> 3 }
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                bannerBinder.videoHolder.players.values.forEach { it.release() }
            }
        })
    }

    /**
     * Players by page index, where a page bound again at the same index replaces the earlier
     * entry, and the page the banner last settled on.
     */
    class VideoHolder {
        val players = HashMap<Int, GSYBaseVideoPlayer>()
        var playingPosition = 0
    }

    inner class BannerBinder : QuickItemBinder<EffectBannerData>() {
        val videoHolder = VideoHolder()
        var bannerAdapter: BaseQuickAdapter<EffectItemData, BaseViewHolder>? = null
        var indicator: BannerIndicator? = null
        // Adapter position of the banner row, used by the scroll listener to release cover players.
        var rowPosition = 0

        override fun getLayoutId(): Int = R.layout.item_effect_banner_row

        override fun convert(holder: BaseViewHolder, data: EffectBannerData) {
            rowPosition = holder.layoutPosition
            val rv = holder.getView<RecyclerView>(R.id.banner_rv)
            // The inner list keeps its adapter across rebinds. So the layout manager, snap helper,
            // scroll listener and indicator are set up only on the first bind of this view, and
            // later binds just refresh the pages and dots.
            if (rv.adapter == null) {
                val pageAdapter = bannerAdapter ?: PageAdapter().also { bannerAdapter = it }
                val lm = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
                val snapHelper = PagerSnapHelper()
                rv.layoutManager = lm
                rv.adapter = pageAdapter
                snapHelper.attachToRecyclerView(rv)
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Takes the page the snap helper centred; with no snapped view nothing
                            // changes.
                            val view = snapHelper.findSnapView(lm) ?: return
                            val page = lm.getPosition(view)
                            videoHolder.playingPosition = page
                            indicator?.select(page)
                        }
                    }
                })
                indicator = holder.getView<BannerIndicator>(R.id.banner_indicator)
            }
            bannerAdapter?.setList(data.items)
            // Runs after setList so the dot count matches the page count; setCount keeps the
            // highlighted dot when it is still in range.
            indicator?.setCount(data.items.size)
        }
    }

    inner class PageAdapter : BaseQuickAdapter<EffectItemData, BaseViewHolder>(R.layout.item_effect_banner_page) {
        init {
            setOnItemClickListener { _, _, position -> itemListener?.invoke(data[position]) }
        }

        override fun convert(holder: BaseViewHolder, item: EffectItemData) {
            // Index of this page within the banner; it keys both the players map and the registry
            // name.
            val pageIndex = holder.layoutPosition
            // An image id of 0 is skipped, leaving the cover view unchanged.
            if (item.image != 0) {
                holder.setImageResource(R.id.banner_iv_cover, item.image)
            }
            val video = item.video
            if (video != null) {
                val player = holder.getView<GSYBaseVideoPlayer>(R.id.video_item_video_view)
                player.setUp(video.toString(), false, "")
                bannerBinder.videoHolder.players[pageIndex] = player
                // Example: page 1 uses the key "EffectCoverVideo_1"; an entry already under that
                // key is reused and its player overwritten.
                val entry = VideoPlayerRegistry.of("EffectCoverVideo_$pageIndex")
                entry.player = player
                entry.playTag = "EffectCoverVideo"
                // rowPosition is set at the start of BannerBinder.convert, before setList binds
                // the pages, so it matches the current banner row.
                entry.playPosition = bannerBinder.rowPosition
            }
        }
    }

    inner class ListBinder : QuickItemBinder<EffectListData>() {
        override fun getLayoutId(): Int = R.layout.item_effect_list_row

        override fun convert(holder: BaseViewHolder, data: EffectListData) {
            val rv = holder.getView<RecyclerView>(R.id.effect_list_rv)
            // The grid is created only when the inner list has no TileAdapter yet; a recycled row
            // keeps its grid and just receives the new tiles.
            val tileAdapter = rv.adapter as? TileAdapter ?: TileAdapter().also {
                rv.layoutManager = GridLayoutManager(holder.itemView.context, 4)
                rv.adapter = it
            }
            tileAdapter.setList(data.items)
        }
    }

    inner class TileAdapter : BaseQuickAdapter<EffectClickData, BaseViewHolder>(R.layout.item_effect_tile) {
        init {
            setOnItemClickListener { _, _, position -> actionListener?.invoke(data[position]) }
        }

        override fun convert(holder: BaseViewHolder, item: EffectClickData) {
            holder.setImageResource(R.id.tile_iv_icon, item.icon)
            holder.setText(R.id.tile_tv_title, item.title)
        }
    }
}
