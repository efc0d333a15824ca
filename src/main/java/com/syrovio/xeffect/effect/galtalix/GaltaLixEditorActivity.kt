/*
 * Both launchers build a bare Intent and hand it to open, which returns on a null context, sets
 * the target class and adds NEW_TASK for non-activity contexts.
 */
package com.syrovio.xeffect.effect.galtalix

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.garnobex.incall.bean.ContentInfoBean

/**
 * Sing-pic editor. Opened with a content list and a position, or with one content's mapid.
 */
class GaltaLixEditorActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, index: Int, list: List<ContentInfoBean>?) {
            // The list is copied into an ArrayList so it travels as one Serializable extra; a null
            // list gives a null extra.
            open(context, Intent()
                .putExtra("key_index", index)
                .putExtra("key_list", list?.let { ArrayList(it) }))
        }

        @JvmStatic
        fun launch(context: Context?, index: Int, mapId: Int, moduleId: Int, fromCache: Boolean) {
            // Carries no list: the intent holds only the index, the mapid, the module id and
            // key_from_cache.
            open(context, Intent()
                .putExtra("key_index", index)
                .putExtra("key_mapid", mapId)
                .putExtra("key_moduleid", moduleId)
                .putExtra("key_from_cache", fromCache))
        }

        private fun open(context: Context?, intent: Intent) {
            if (context == null) return
            // setClass fills in the component late, so both launchers can share this single path.
            intent.setClass(context, GaltaLixEditorActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
