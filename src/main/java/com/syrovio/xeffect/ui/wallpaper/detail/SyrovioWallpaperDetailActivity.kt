/*
 * Opens the wallpaper detail screen from an activity. It copies the id, the isVideo flag and both
 * URIs of the params into the extras under "id", "isVideo", "uri" and "uri2", so the receiving
 * screen must read those same keys.
 */
package com.syrovio.xeffect.ui.wallpaper.detail

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.core.main.ui.wallpaper.detail.params.WallpaperParams

class SyrovioWallpaperDetailActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, params: WallpaperParams, from: String, index: Int) {
            val intent = Intent(activity, SyrovioWallpaperDetailActivity::class.java)
            intent.putExtra("id", params.id)
            intent.putExtra("isVideo", params.isVideo)
            intent.putExtra("uri", params.uri)
            intent.putExtra("uri2", params.uri2)
            activity.startActivity(intent)
        }
    }
}
