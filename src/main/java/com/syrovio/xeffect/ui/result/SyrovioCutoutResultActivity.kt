/*
 * Starts the shared result screen with cutout parameters, writing the extras that
 * BaseResultActivity reads in onCreate.
 */
package com.syrovio.xeffect.ui.result

import android.content.Context
import android.content.Intent

import com.syrovio.xeffect.router.result.CutoutResultRouter
import com.common.lib.util.LogUtil

class SyrovioCutoutResultActivity : BaseResultActivity(), CutoutResultRouter {

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context, actionType: Int, srcImageUrl: String?,
                   modelId: Int, bgId: Int, mapId: Int = -1) {
            val i = Intent(context, SyrovioCutoutResultActivity::class.java)
            i.putExtra("key_action_type", actionType)
            i.putExtra("key_selected_id", bgId)
            i.putExtra("key_modle_id", modelId)
            i.putExtra("select_mapid", mapId)
            // Action type 4 may launch with no image; the URL extra is then left out and the base
            // builds only the cutout fragment. Other types without an image are logged and not
            // launched.
            if (actionType == 4 || srcImageUrl != null) {
                srcImageUrl?.also { i.putExtra("key_img_url", it) }
            } else {
                // 不支持的逻辑
                LogUtil.log("Cutout", "srcImageUrl null is not support when type = $actionType")
                return
            }
            context.startActivity(i)
        }
    }
}
