/*
 * Starts the shared result screen for an effect type, passing only the action type and the image
 * URL, and tears down the shared effect manager when the screen is destroyed.
 */
package com.syrovio.xeffect.ui.result

import android.content.Context
import android.content.Intent

import com.syrovio.xeffect.router.result.EffectResultRouter
import com.syrovio.xeffect.ui.effect.result.EffectManager
import com.common.lib.util.LogUtil

class SyrovioEffectResultActivity : BaseResultActivity(), EffectResultRouter {

    companion object {
        @JvmStatic
        fun launch(context: Context, actionType: Int, srcImageUrl: String?) {
            val i = Intent(context, SyrovioEffectResultActivity::class.java)
            i.putExtra("key_action_type", actionType)
            // No selection, model or map extras are written, so the base activity uses its
            // defaults of 1, 1 and -1.
            if (actionType == 4 || srcImageUrl != null) {
                i.putExtra("key_img_url", srcImageUrl)
            } else {
                // 不支持的逻辑
                LogUtil.log("Cutout", "srcImageUrl null is not support when type = $actionType")
                return
            }
            context.startActivity(i)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base activity's own teardown.
        EffectManager.instance.destroy()
    }
}
