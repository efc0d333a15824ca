/*
 * Wraps a full-size player created in code. The host must call onResume, onPause and onDestroyed
 * itself, and onDestroyed releases the player.
 */
package com.syrovio.xeffect.ui.home

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/**
 * Holds one video player and passes the page's resume, pause and destroy on to it.
 */
class MainVideoItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val player = GSYBaseVideoPlayer(context)

    init {
        addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun onResume() {
        player.onVideoResume()
    }

    fun onPause() {
        player.onVideoPause()
    }

    fun onDestroyed() {
        player.release()
    }
}
