/*
 * Starts cover videos in the effect grid after scrolling stops and releases those scrolled out of
 * view. onScrolled records the visible range in the host's videoConfig, and onScrollStateChanged
 * reads it once scrolling goes idle to find fully visible players. If at least one of them is in
 * state 0 or 7, a PendingPlayTask holding those players is posted after 400 ms. Any new scroll
 * cancels that task, so at most one is pending.
 */
package app.effect.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrovio.xeffect.ui.home.VideoPlayerRegistry
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import java.util.HashMap

class VideoAutoPlayListener(private val host: EffectFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // videoConfig must be set on the host before scrolling; the !! throws otherwise.
        val videoConfig = host.videoConfig!!
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager as GridLayoutManager?
            if (layoutManager != null) {
                var isIdle = false
                val positionMap = HashMap<Int, GSYBaseVideoPlayer>()
                // The range is inclusive because visibleSpan is last minus first: with positions 3
                // to 6 the span is 3, and children 0 to 3, four views, map to positions 3 to 6.
                for (i in 0..videoConfig.visibleSpan) {
                    val view = layoutManager.getChildAt(i)
                    if (view != null && view.findViewById<View?>(videoConfig.playerViewId) != null) {
                        val player = view.findViewById<GSYBaseVideoPlayer>(videoConfig.playerViewId)
                        val rect = Rect()
                        player.getLocalVisibleRect(rect)
                        val height = player.height
                        // Only players whose whole height is on screen are candidates.
                        if (rect.top == 0 && rect.bottom == height) {
                            positionMap[videoConfig.firstVisiblePosition + i] = player
                            if (player.currentPlayer.currentState == 0
                                || player.currentPlayer.currentState == 7
                            ) {
                                isIdle = true
                            }
                        }
                    }
                }
                if (positionMap.size == 0 || !isIdle) {
                    return
                }

                // Replacing the task cancels the earlier one so it cannot fire late.
                if (videoConfig.pendingPlayTask != null) {
                    videoConfig.handler.removeCallbacks(videoConfig.pendingPlayTask!!)
                    videoConfig.pendingPlayTask = null
                }
                videoConfig.pendingPlayTask = videoConfig.PendingPlayTask(positionMap)
                videoConfig.handler.postDelayed(videoConfig.pendingPlayTask!!, 400)
            }
        } else if (videoConfig.pendingPlayTask != null) {
            // A new scroll cancels the pending play.
            videoConfig.handler.removeCallbacks(videoConfig.pendingPlayTask!!)
            videoConfig.pendingPlayTask = null
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val positionStart = layoutManager.findFirstVisibleItemPosition()
        val positionEnd = layoutManager.findLastVisibleItemPosition()
        val videoConfig = host.videoConfig!!
        // The visible range is recorded on every scroll, so rows revealed at the bottom count too.
        videoConfig.firstVisiblePosition = positionStart
        videoConfig.visibleSpan = positionEnd - positionStart

        val players = VideoPlayerRegistry.cache
        if (players.isEmpty()) return
        val iterator = players.iterator()
        // Keys are collected first and removed from the cache after the loop, so the map is not
        // changed while it is iterated.
        val releasedKeys = HashMap<Int, String>()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val key = next.key
            val holder = next.value
            val position = holder.playPosition
            // Only players tagged EffectCoverVideo are released; other registry entries are left
            // alone.
            if (holder.playTag == "EffectCoverVideo" && (position < positionStart || position > positionEnd)) {
                VideoPlayerRegistry.release(key)
                releasedKeys[position] = key
            }
        }
        if (!releasedKeys.isEmpty()) {
            for (pos in releasedKeys.keys) {
                players.remove(releasedKeys[pos])
                // The adapter rebinds each released position.
                host.adapter?.notifyItemChanged(pos)
            }
        }
    }
}
