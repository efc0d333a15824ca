/*
 * Empty activity whose companion puts the action type and image url into the intent; it adds no
 * NEW_TASK flag, so it expects an activity context.
 */
package com.syrovio.xeffect.effect.elmite

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

class EarseActivity : AppCompatActivity() {

    companion object {
        fun startActivity(context: Context, type: Int, imgUrl: String?) {
            val intent = Intent(context, EarseActivity::class.java)
            intent.putExtra("key_action_type", type)
            intent.putExtra("key_img_url", imgUrl)
            context.startActivity(intent)
        }
    }
}
