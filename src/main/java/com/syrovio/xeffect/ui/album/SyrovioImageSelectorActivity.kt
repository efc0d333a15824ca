/*
 * Reads the action type from the intent and opens the system content picker filtered to images,
 * only on a first creation. A recreated activity therefore waits for the pending answer instead of
 * opening a second picker. The chosen URI is passed on as a string, and the activity finishes
 * after any answer.
 */
package com.syrovio.xeffect.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrovio.xeffect.effect.elmite.EarseActivity
import com.syrovio.xeffect.ui.result.SyrovioEffectResultActivity

/**
 * Picks one image with the system picker and opens the result screen of the action type with it.
 */
class SyrovioImageSelectorActivity : AppCompatActivity() {
    /**
     * Set in onCreate before the picker opens; 0 when the caller gave no key_action_type extra.
     */
    private var actionType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionType = intent.getIntExtra("key_action_type", 0)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or an answer without a URI opens nothing; the screen still closes
        // below.
        if (resultCode == RESULT_OK && uri != null) {
            // The erase screen takes type 13, as the result screen's More dialog routes it.
            if (actionType == 13) {
                EarseActivity.startActivity(this, 13, uri.toString())
            } else {
                SyrovioEffectResultActivity.launch(this, actionType, uri.toString())
            }
        }
        finish()
    }

    companion object {
        /**
         * The default type 0 is aging, the result screen's default.
         */
        @JvmStatic
        fun start(context: Context, actionType: Int = 0) {
            val intent = Intent(context, SyrovioImageSelectorActivity::class.java)
            intent.putExtra("key_action_type", actionType)
            // The platform needs a new task to start an activity from a context that is not an
            // activity, such as the application.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
