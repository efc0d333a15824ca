/*
 * Runs the personal page: it wires entry rows to other screens, shows a bottom banner ad and loads
 * sign-in state into the view model. The banner loader is created lazily on first use. It reports
 * through one listener that fills or hides the ad container, and it is reloaded whenever the page
 * becomes visible unless an ad is on screen. Click handlers are bound in onLazyInitView.
 * onViewCreated posts stored points and sign-in status from a background coroutine, and onDestroy
 * detaches and destroys the loader.
 */
package ui.mine

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.data.AdData
import com.basekit.ads.sdk.listener.AdEventListener
import base.fragment.BaseFragment
import lib.base.core.util.StatusBarUtils
import lib.app.core.ad.RemoteSwitches as FeatureSwitches
import com.syrovio.xeffect.ad.banner.AdLoader
import app.core.main.tracking.Analytics
import com.syrovio.xeffect.App
import com.syrovio.xeffect.ad.sign_in.AISignInAdMgr
import com.syrovio.xeffect.effect.video.ui.VideoCollectActivity
import com.syrovio.xeffect.ui.mine.creation.CreationActivity
import com.syrovio.xeffect.ui.mine.widget.SignInView
import com.syrovio.xeffect.ui.setting.SyrovioAboutUsActivity
import com.syrovio.xeffect.ui.setting.SyrovioFeedBackActivity
import com.syrovio.xeffect.ui.setting.SettingActivity
import com.common.util.DisplayUtils
import com.cool.base.widget.RippleView
import com.slightlysweetcam.youtuo.studio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.syrovio.xeffect.R as AppR

class AIMineFragment : BaseFragment() {

    /**
     * Lazily bound to this fragment's ViewModelStore through the application-wide factory; it is
     * public because SignInClickAction reaches it to call signIn.
     */
    val mViewModel: AIMineViewModel by lazy { ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(App.getContext() as Application)).get(AIMineViewModel::class.java) }

    private val bottomAdMgr by lazy {
        // ad module id 1029, position id 10553
        val adMgr = AdLoader(App.getContext(), 1029, 10553, "MineBottomBannerAdMgr", true, false, activity, 0, 160)
        adMgr.addListener(bottomBannerAdCallback)
        // Width is passed in dp: screen pixels minus a 36dp margin, divided by density, so 1080px
        // at density 3 gives (1080 - 108) / 3 = 324.
        adMgr.setWidth((DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 36F)) / resources.displayMetrics.density)
        adMgr
    }
    /**
     * True between onAdShown and onAdClosed; onSupportVisible skips reloading while it is set, so
     * a banner on screen is not replaced.
     */
    var adShown = false
    private val bottomBannerAdCallback = BottomBannerCallback()
    /**
     * Registered when bottomAdMgr is first built; its view lookups use requireView, which throws
     * if a callback arrives while the fragment has no view.
     */
    inner class BottomBannerCallback : AdEventListener {
        override fun onAdLoaded(ads: MutableList<AdData>?, e: Exception?) {
            val adContainer = requireView().findViewById<FrameLayout>(AppR.id.ad_bottom_container)
            // Old ad views are cleared first so the container holds one banner, centered and full
            // width; the container stays visible only if show reports success.
            adContainer.removeAllViews()
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER

            if (bottomAdMgr.show(adContainer, lp)) {
                adContainer.visibility = View.VISIBLE
            } else {
                adContainer.visibility = View.GONE
            }
        }

        override fun onAdShown(configuration: AdConfig, data: AdData) {
            adShown = true
        }

        override fun onAdClick(configuration: AdConfig, data: AdData) {
            // An ad click triggers a reload on the main thread, in the view model's scope so it is
            // cancelled when the view model is cleared.
            mViewModel.viewModelScope.launch(Dispatchers.Main) {
                bottomAdMgr.reload()
            }
        }

        override fun onAdClosed(configuration: AdConfig, data: AdData) {
            adShown = false
            requireView().findViewById<FrameLayout>(AppR.id.ad_bottom_container).visibility = View.GONE
        }

        override fun onAdFailed(code: Int, msg: String?, configuration: AdConfig) {
            requireView().findViewById<FrameLayout>(AppR.id.ad_bottom_container).visibility = View.GONE
        }
    }

    private fun onCreationClick(view: View) {
        val context = requireContext()
        // Launches through the Context with FLAG_ACTIVITY_NEW_TASK, as onCollectClick does, then
        // reports the analytics event.
        context.startActivity(Intent(context, CreationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Analytics.report("creation_a000")
    }

    private fun onCollectClick(view: View) {
        val context = requireContext()
        context.startActivity(Intent(context, VideoCollectActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Analytics.report("collect_a000")
    }

    private fun onSettingClick(view: View) {
        val context = requireContext()
        context.startActivity(Intent(context, SettingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun onUserAgreementClick(view: View) {
        DisplayUtils.openUrl(context, "http://resource.example/app/service.html")
    }

    private fun onPrivacyPolicyClick(view: View) {
        DisplayUtils.openUrl(context, "http://resource.example/app/privacy.html")
    }

    private fun onAboutUsClick(view: View) {
        // Unlike the handlers above, this and onFeedbackClick start through the fragment without
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(Intent(context, SyrovioAboutUsActivity::class.java))
    }

    private fun onFeedbackClick(view: View) {
        startActivity(Intent(context, SyrovioFeedBackActivity::class.java))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // A banner is requested on each visit unless one is already showing; the first call here
        // also creates and wires the loader.
        if (!adShown) {
            bottomAdMgr.reload()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine_quwan, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val context = requireContext()
        StatusBarUtils.applyStatusBarPadding(context, view?.findViewById<View>(AppR.id.mine_fl_title))

        Analytics.instance.log("set")

        // When the remote switch is off the collect row is hidden, so its click listener below is
        // set but cannot be reached.
        requireView().findViewById<View>(AppR.id.mine_tv_collect).visibility = if (FeatureSwitches.isCollectEnabled()) View.VISIBLE else View.GONE

        requireView().findViewById<RippleView>(AppR.id.mine_tv_creation).setOnClickListener(this::onCreationClick)
        requireView().findViewById<RippleView>(AppR.id.mine_tv_collect).setOnClickListener(this::onCollectClick)
        requireView().findViewById<RippleView>(AppR.id.mine_tv_setting).setOnClickListener(this::onSettingClick)
        requireView().findViewById<SignInView>(AppR.id.sign_in_view_bg).setSignInBtnClick(SignInClickAction(this))

        //协议相关
        requireView().findViewById<RippleView>(AppR.id.setting_tv_user_agreement).setOnClickListener(this::onUserAgreementClick)
        requireView().findViewById<RippleView>(AppR.id.setting_tv_privacy_policy).setOnClickListener(this::onPrivacyPolicyClick)
        requireView().findViewById<RippleView>(AppR.id.setting_tv_about_us).setOnClickListener(this::onAboutUsClick)
        requireView().findViewById<RippleView>(AppR.id.setting_tv_feedback).setOnClickListener(this::onFeedbackClick)

        //广告相关
        AISignInAdMgr(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads on the IO dispatcher and publishes with postValue, which works off the main
        // thread. Points are posted first so they appear even without a time. A null or zero time
        // stops before any status is posted; otherwise status is 1 if already signed in at that
        // time and 3 if not.
        mViewModel.viewModelScope.launch(Dispatchers.IO) {
            val currentTimeMillis = App.realTimeProvider.get() ?: 0L
            mViewModel.signInPoints.postValue(mViewModel.signInHelper.prefs.getInt(mViewModel.signInHelper.key, 0))
            if (currentTimeMillis == 0L) return@launch

            mViewModel.signInStatus.postValue(if (mViewModel.signInHelper.isSignedIn(currentTimeMillis)) 1 else 3)
        }
    }

    override fun onDestroy() {
        // The listener is detached before destroy so no callback reaches this fragment after
        // teardown.
        bottomAdMgr.removeListener(bottomBannerAdCallback)
        bottomAdMgr.destroy()
        super.onDestroy()
    }

}
