/*
 * Starts the cutout screen with the possibly null image path under key_img_url, adding a new-task
 * flag when the context is not an activity.
 */
package com.syrovio.xeffect.ui.cutout

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class CutoutActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, imgPath: String?) {
            val intent = Intent(context, CutoutActivity::class.java)
            intent.putExtra("key_img_url", imgPath)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
