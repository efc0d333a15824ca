/*
 * Starts the baby screen with the caller's fromMain flag under key_from_main, adding a new-task
 * flag when the context is not an activity.
 */
package com.syrovio.xeffect.ui.baby

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class BabyMainActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, fromMain: Boolean) {
            val intent = Intent(context, BabyMainActivity::class.java)
            intent.putExtra("key_from_main", fromMain)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
