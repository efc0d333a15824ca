/*
 * Modal dialog that asks the user to unlock an effect entrance and shows an ad while it is open.
 * show starts loading the ad, registers the listener, starts the counting button's countdown and
 * uploads a show event. dismiss reverses this by cancelling the countdown, detaching and clearing
 * the listener and destroying the loader.
 */
package app.effect.unlock

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.data.AdData
import com.basekit.ads.sdk.listener.AdEventListener
import com.syrovio.xeffect.ad.banner.AdLoader
import app.core.main.statistic.event.EventFactory
import app.core.main.tracking.Analytics as EventTracker
import app.core.main.ui.dialog.BaseDialog
import com.slightlysweetcam.youtuo.studio.R

/**
 * 效果入口解锁弹窗
 */
class EntranceUnlockDialog(
    context: Context,
    private val position: String
) : BaseDialog(context) {
    private val adLoader = AdLoader(
        context,
        1034,
        9911,
        isNotifySingleAdReady = true
    ).apply {
        setWidth(280F)
    }

    /**
     * Set instead of showing the ad when one loads while visible is false.
     */
    private var pendingShow = false
    private var visible: Boolean = true
    private var adListener: AdEventListener? = object : AdEventListener {
        override fun onAdLoaded(index: Int, data: AdData, isShowLoad: Boolean, configuration: AdConfig) {
            if (!visible) {
                pendingShow = true
                return
            }
            tryShowAd()
        }

        override fun onAdClosed(configuration: AdConfig, data: AdData) {
            // After the user closes an ad, the container is cleared and hidden and the next ad is
            // requested.
            getAdContainer().removeAllViews()
            getAdContainer().visibility = View.GONE
            adLoader.loadAd()
        }

    }

    var vipClickAction: (() -> Unit)? = null
    var buttonClickAction: (() -> Unit)? = null

    override fun initView(dialogRootView: View) {
        // Back presses and outside taps do not cancel it.
        setCancelable(false)

        dialog_icon.setImageResource(R.drawable.ic_dialog_locked)

        // Both buttons run their optional callback and then track the click with this dialog's
        // position: "0" for the counting button and "1" for the VIP row.
        getCountingButton().setOnButtonClick {
            buttonClickAction?.invoke()
            EventTracker.trackUnlockClick("0", position)
        }

        findViewById<LinearLayout>(com.syrovio.xeffect.R.id.effect_vip_tv_unlock).setOnClickListener {
            vipClickAction?.invoke()
            EventTracker.trackUnlockClick("1", position)
        }
    }

    fun tryShowAd() {
        // The container is made visible only when the loader reports a shown ad and it is not
        // already visible.
        if (adLoader.showAd(getAdContainer(), getAdActivity())) {
            if (getAdContainer().visibility != View.VISIBLE) {
                showAdContainer()
            }
        }
    }

    override fun dismiss() {
        getCountingButton().countDownTimer?.cancel()
        adLoader.removeListener(adListener)
        adLoader.destroy()
        adListener = null
        super.dismiss()
    }

    override fun show() {
        adLoader.loadAd()
        adLoader.addListener(adListener)

        super.show()

        dialog_close.visibility = View.VISIBLE

        getCountingButton().startCountDown()

        EventFactory.newBuilder().let {
            it.operationCode = "home_unlock_f000"
            it.position = position
            it
        }.build().upload()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_effect_entrance_unlock
    }
}
