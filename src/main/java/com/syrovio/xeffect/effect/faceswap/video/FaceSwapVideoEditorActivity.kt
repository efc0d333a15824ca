/*
 * Launcher for the face-swap video editor: start returns early on a null context, adds NEW_TASK
 * for non-activity contexts and passes the index and the list as extras.
 */
package com.syrovio.xeffect.effect.faceswap.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.garnobex.incall.bean.ContentInfoBean

class FaceSwapVideoEditorActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, index: Int, list: List<ContentInfoBean>?) {
            if (context == null) return
            // The list is copied into an ArrayList so it travels as one Serializable extra; a null
            // list gives a null extra.
            val intent = Intent(context, FaceSwapVideoEditorActivity::class.java)
                .putExtra("key_index", index)
                .putExtra("key_list", list?.let { ArrayList(it) })
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
