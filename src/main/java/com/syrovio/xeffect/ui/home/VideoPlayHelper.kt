/*
 * Holds the list's visible-range bookkeeping, a main-thread handler and the reference to a posted
 * play task. When PendingPlayTask runs, it takes the player with the smallest key in the map it
 * was given. It starts that player only when its current state is 0 or 7.
 */
package com.syrovio.xeffect.ui.home

import android.os.Handler
import android.os.Looper
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/**
 * Autoplay state of the cover videos in the effect list.
 */
class VideoPlayHelper(val playerViewId: Int, val rangeTop: Int, val rangeBottom: Int) {
    // -1 until the list first reports its visible range.
    var firstVisiblePosition = -1
    var visibleSpan = 0
    var pendingPlayTask: Runnable? = null
    val handler = Handler(Looper.getMainLooper())

    /**
     * Starts the fully visible player with the lowest list position, if it is idle.
     */
    inner class PendingPlayTask(private val players: HashMap<Int, GSYBaseVideoPlayer>) : Runnable {
        override fun run() {
            // Cleared first, so a new task can be posted even when this run returns early on an
            // empty map.
            pendingPlayTask = null
            val first = players.minByOrNull { it.key }?.value ?: return
            val state = first.currentPlayer.currentState
            if (state == 0 || state == 7) {
                first.startPlayLogic()
            }
        }
    }
}
