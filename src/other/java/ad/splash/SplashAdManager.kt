/*
 * Loads and displays a splash ad through an ad module, tracking request, ready, display and
 * failure in shared flags. loadAd must run first: it creates the module, configures it for the
 * given container and registers a listener that updates the flags and reacts to show failures.
 * showAd then picks a path: ask the module to show, reuse an already loaded source via
 * showFromSource, or poll on a timer until the network and a switch allow showing, while a
 * main-thread timeout ends the splash after timeoutMillis. showFromSource dispatches on the
 * concrete source type, and SplashHandler releases a TTSplashAdSource six seconds after it is
 * shown without skipping.
 */
package ad.splash

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.adlib.request.AdRuntime
import com.adlib.request.adsdk.AdManager
import com.adlib.request.adsdk.AdModule
import com.adlib.request.adsdk.adset.AdSetKeys
import com.adlib.request.adsdk.config.AdConfiguration
import com.adlib.request.adsdk.listener.AdListener
import com.adlib.request.adsdk.listener.DefaultAdListener
import com.adlib.request.adsdk.module.ModuleInitializer
import com.adlib.request.adsdk.policy.PolicyConfig
import com.adlib.request.adsdk.policy.PolicyWrapper
import com.adlib.request.adsdk.source.ActivitySplashAdSource
import ads.gm.nativead.AdWrapper
import com.adlib.request.adsdk.source.BaiduSplashAd
import com.adlib.request.adsdk.source.GdtSplashAdSource
import com.adlib.request.adsdk.source.KsAdListener
import com.adlib.request.adsdk.source.KsSplashAdSource
import com.adlib.request.adsdk.source.OtherSplashAdSource
import com.adlib.request.adsdk.source.PangleSplashAdSource
import com.adlib.request.adsdk.source.TTSplashAdSource
import com.adlib.request.util.NetworkHelper
import com.baidu.mobads.sdk.api.SplashAd
import com.bytedance.sdk.openadsdk.AdSlot
import com.syrovio.xeffect.App
import com.client.app.ad.AdCfgFactory
import com.client.app.ad.AdSdk
import com.client.app.ad.SplashConfig
import com.client.app.data.config.AdSettings
import com.client.app.data.stats.EventTracker
import com.cs.bd.ad.params.AdSet
import com.cs.bd.ad.sdk.GdtAdCfg
import com.cs.bd.ad.sdk.TouTiaoAdCfg
import com.framework.common.net.NetworkUtil
import com.kwad.sdk.api.KsSplashScreenAd
import com.toolkit.util.ScreenUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Defaults take the source id from AdSdk and module id 1005; showSkipProvider, when given,
 * replaces the settings-based skip decision in showFromSource.
 */
class SplashAdManager(
    val sourceId: Int = AdSdk.getInstance().sourceId,
    val moduleId: Int = 1005,
    val showSkipProvider: (() -> Boolean)? = null
) {
    /**
     * Null until loadAd runs; while null, showFromSource finds no source and returns false, and
     * tryShowSecondAd closes at once.
     */
    var adModule: AdModule? = null
    var adLoaded: Boolean = false/*是否成功请求到广告*/
    var adDisplayed: Boolean = false/*是否展示了开屏*/
    var adContainer: ViewGroup? = null/*广告容器*/
    /**
     * Overwritten by every showFromSource call; the show-failure listener reuses it when retrying
     * from the stored container.
     */
    var onAdDismissed: (() -> Unit)? = null/*广告消失回调*/
    /**
     * Copied into skipEnabled only when the configurator runs, so later changes do not affect an
     * already built configuration.
     */
    var showSkip: Boolean = false

    var adReady: Boolean = false /*广告onAdReady回调了*/
    var adExposed: Boolean = false
    @JvmField
    var isPreloaded = false
    var onReadyCallback: (() -> Unit)? = null /* 广告onAdReady回调时调用 */
    var onFailCallback: (() -> Unit)? = null /* 广告展示失败回调 */
    var shownByTimer = false /* 由计时器开广告 */
    var directShow = false /* 直接展示广告，失败后不再从容器展示 */
    var loadSuccess = false

    /**
     * Work on this handler is cleared with removeCallbacksAndMessages(null), which drops
     * everything pending here, not just the timeout.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Delay before showAd's timeout calls the dismiss callback; it must be set before showAd to
     * apply.
     */
    var timeoutMillis = 10000L

    /**
     * Creates a new module on each call and assigns it to adModule; the container is captured for
     * its size and context when the configurator later runs.
     */
    fun loadAd(adContainer: ViewGroup) {
        adExposed = false

        adModule = AdManager.get().createModule(moduleId, sourceId, object : ModuleInitializer {
            override fun configure(adModule: AdModule) {
                adModule.add(DefaultAdListener())

                // The runtime extension is added only when present, after the default listener.
                AdRuntime.moduleExtension?.let {
                    adModule.add(it)
                }

                adModule.setConfigurator { configuration ->
                    configureAd(adContainer, configuration)
                }

                adModule.policy = PolicyWrapper(PolicyConfig())
            }

            override fun release(adModule: AdModule) {
            }

            // Fills one configuration: the accepted ad types, the splash and preload switches, and
            // per-network settings sized from the container.
            private fun configureAd(container: ViewGroup, configuration: AdConfiguration) {
                configuration.adSet =
                    AdSet.Builder()
                        .add(AdSetKeys.TT_SPLASH)
                        .add(AdSetKeys.GDT_SPLASH)
                        .add(AdSetKeys.MSDK_SPLASH)
                        .add(AdSetKeys.KS_SPLASH)
                        .add(AdSetKeys.BAIDU_SPLASH)
                        .add(AdSetKeys.TT_FULL_SCREEN_VIDEO)
                        .add(AdSetKeys.GDT_INTERSTITIAL)
                        .add(AdSetKeys.MSDK_INTERSTITIAL)
                        .add(AdSetKeys.KS_FULL_SCREEN_VIDEO)
                        .build()
                configuration.splashEnabled = true
                configuration.preloadEnabled = true
                configuration.skipEnabled = showSkip

                // The requested image size is fixed at 1080 by 1920 regardless of the container.
                val adSlot: AdSlot = AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build()
                configuration.toutiaoCfg = TouTiaoAdCfg(adSlot)
                configuration.gdtCfg = GdtAdCfg().apply {
                    setUseNativeAdExpress(true)
                    setSplashCfg(GdtAdCfg.SplashCfg(container).apply {
                        setFetchDelay(5000)
                    })
                }
                // 容器尚未测量时使用屏幕尺寸
                configuration.msdkCfg = AdCfgFactory.run {
                    // Both dimensions must be non-zero; for example a container measuring 1080 by
                    // 0 still falls back to the screen size.
                    if (container.width != 0 && container.height != 0) {
                        create(container.width, container.height)
                    } else {
                        val context = container.context
                        create(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context))
                    }
                }
                configuration.networkHelper = NetworkHelper(container.context)
            }
        })

        // Registered after the initializer's listeners; the !! throws if createModule returned
        // null.
        adModule!!.add(object : AdListener {
            override fun onRequestSuccess(viewId: Int, message: String?, configuration: AdConfiguration) {
                loadSuccess = true

                adLoaded = true
            }

            // A failed request clears adLoaded but leaves loadSuccess unchanged.
            override fun onRequestFailed(viewId: Int, message: String?, configuration: AdConfiguration) {
                adLoaded = false

                "广告请求失败，原因：$message"
            }

            override fun onAdReady(configuration: AdConfiguration, data: AdWrapper) {
                adReady = true

                val builder = EventTracker.get()
                builder.eventId = "ad_f000"
                builder.build().upload()

                // Uses whatever onReadyCallback holds at that moment, which is the one passed to
                // the latest showAd.
                onReadyCallback?.invoke()
            }

            override fun onAdDisplayed(configuration: AdConfiguration, data: AdWrapper) {
                adDisplayed = true
                // Clearing all pending main-handler work means the timeout posted by showAd never
                // fires once the ad is shown.
                mainHandler.removeCallbacksAndMessages(null)/*显示了，不再处理超时*/
            }

            override fun onAdDismissed(configuration: AdConfiguration, data: AdWrapper) {
                onAdDismissed?.invoke()
            }

            override fun onAdShowFailed(viewId: Int, data: AdWrapper, exposure: Boolean, configuration: AdConfiguration) {
                adExposed = true

                // In direct-show mode the failure is only recorded: no fail callback, and the
                // timeout stays armed.
                if (directShow) return
                onFailCallback?.invoke() /*回调广告失败*/
                mainHandler.removeCallbacksAndMessages(null) /*不再处理超时*/
                // Retries only when showAd stored a container and a dismiss callback is set; the
                // retry reuses that same callback.
                this@SplashAdManager.adContainer?.let {
                    if (this@SplashAdManager.onAdDismissed != null) {
                        showFromSource(it, this@SplashAdManager.onAdDismissed)
                    }
                }
            }
        })
    }

    /**
     * Does nothing unless SplashConfig enables direct show, so every path that calls it depends on
     * that switch.
     */
    fun showSplash(activity: Activity) {
        if (SplashConfig.isDirectShowEnabled()) {
            AdManager.get().showModule(moduleId, activity)
        }
    }

    fun showAd(
        container: ViewGroup,
        activity: Activity,
        onAdDismissed: (() -> Unit)?,
        onReady: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null,
        directShow: Boolean = false
    ) {
        // Stored first so listener events from here on use this call's callbacks and mode.
        this.onReadyCallback = onReady
        this.onFailCallback = onFail
        this.directShow = directShow

//        直接开屏
        if (directShow) {
            // On this path the container is stored after the request and no timeout is armed.
            showSplash(activity)
            adContainer = container
            return
        }

//        已经显示了，直接结束
        if (adDisplayed) {
            // An ad already shown ends the splash immediately through the given callback.
            onAdDismissed?.invoke()
            return
        }

//        如果容器里有广告，显示广告
        if (showFromSource(container, onAdDismissed)) {
            return
        }

        // Shows at once only when nothing was preloaded and either network check passes; otherwise
        // it polls.
        if (!isPreloaded && (NetworkUtil.isWifiConnected() || NetworkUtil.isNetworkAvailable())) {
            showSplash(activity)
        } else {
//                        每500ms检查一次能否开屏，10s后停止
            val timer = Timer()
            // Runs on the timer's own thread every 500 ms starting immediately; a tick is skipped
            // while the splash timer switch is off or no network is reported, and the first
            // passing tick shows, sets shownByTimer and cancels the timer.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (!AdSdk.splashTimerEnabled || !NetworkUtil.isNetworkAvailable()) return
                    showSplash(activity)
                    shownByTimer = true
                    timer.cancel()
                }
            }, 0, 500)
            val task = object :TimerTask() {
                override fun run() {
                    timer.cancel()
                }
            }
            // A second timer cancels the poller after 10000 ms, so the poller gets about twenty
            // ticks.
            Timer().schedule(task, 10000)
        }
        adContainer = container
        // Captures the onAdDismissed argument; it fires after timeoutMillis unless onAdDisplayed
        // or a non-direct show failure clears the handler first.
        mainHandler.postDelayed({ onAdDismissed?.invoke() }, timeoutMillis)
    }


    /**
     * 加载二轮开屏
     */
    fun tryShowSecondAd(
        container: ViewGroup,
        adCloseCallback: () -> Unit,
        activity: Activity
    ): Boolean {
        // With no loaded source the close callback runs at once and false is returned; otherwise
        // the result is true whether a stored source showed or a new module show was requested.
        if (adModule?.getSource() == null) {
            Log.e("adSplash", "tryShowSecondAd 里 adSource == null")
            adCloseCallback()
            return false
        }
        // The fail callback from the last showAd fires before the retry.
        onFailCallback?.invoke()
        if (showFromSource(container, adCloseCallback)) {
            return true
        }
        // Clearing directShow lets a later show failure fall back to showFromSource again.
        directShow = false
        showSplash(activity)
        return true
    }

    /**
     * Returns true only when the current source's branch reports the ad shown; a null or unmatched
     * source gives false.
     */
    fun showFromSource(container: ViewGroup, onAdDismissed: (() -> Unit)?): Boolean {
        // Without a provider, an empty setting or "1" enables skipping unless the ad switch is
        // blocked, while "0" disables it; the adSwitch !! throws if that switch is null.
        val skipSwitch = showSkipProvider?.invoke() ?: AdSettings.of(App.context)
                .getString(932, "skip_button").let {
                    (TextUtils.isEmpty(it) || it == "1") && !App.component.adSwitch!!.isBlocked
                }
        "显示广告开关 >> $skipSwitch"
        val adSource = adModule?.getSource()
        adSource.toString()
        // Stored before dispatch so the listener's failure fallback later uses this callback.
        this.onAdDismissed = onAdDismissed

        // Each branch schedules message 1 for six seconds when skipping is off and none is
        // pending, so at most one release is queued at a time.
        when (adSource) {
            is TTSplashAdSource -> {
                adSource.skipEnabled = skipSwitch
                val show = adSource.show(container)
                // In this branch the release is scheduled only when show succeeded.
                if (show && !skipSwitch && !messageHandler.hasMessages(1)) {
                    val msg = Message.obtain(messageHandler, 1, adSource)
                    messageHandler.sendMessageDelayed(msg, 6000)
                }
                return show
            }
            is GdtSplashAdSource -> {
                // The show result is ignored and this branch returns true.
                adSource.show(container)
                if (!skipSwitch && !messageHandler.hasMessages(1)) {
                    val msg = Message.obtain(messageHandler, 1, adSource)
                    messageHandler.sendMessageDelayed(msg, 6000)
                }
                return true
            }

            is PangleSplashAdSource -> {
                adSource.isCached = adSource.isCached
                val show = adSource.show(container, ("adSplash"))
                // Unlike the TT branch, the message is scheduled even when show returned false.
                if (!skipSwitch && !messageHandler.hasMessages(1)) {
                    val msg = Message.obtain(messageHandler, 1, adSource)
                    messageHandler.sendMessageDelayed(msg, 6000)
                }
                return show
            }

            is BaiduSplashAd -> {
                (adSource.rawAd as SplashAd).show(container)
                if (!skipSwitch && !messageHandler.hasMessages(1)) {
                    val msg = Message.obtain(messageHandler, 1, adSource)
                    messageHandler.sendMessageDelayed(msg, 6000)
                }
                return true
            }

            is KsSplashAdSource -> {
                // The view is built with a KsAdListener wrapping the source and added to the
                // container directly.
                val view = (adSource.rawAd as KsSplashScreenAd).getView(container.context, KsAdListener(adSource))
                container.addView(view)
                if (!skipSwitch && !messageHandler.hasMessages(1)) {
                    val msg = Message.obtain(messageHandler, 1, adSource)
                    messageHandler.sendMessageDelayed(msg, 6000)
                }
                return true
            }

            is ActivitySplashAdSource -> {
                // The container's context must be an Activity or the cast throws; a failed show
                // falls through to return false.
                if (adSource.show(container.context as Activity)) {
                    if (!skipSwitch && !messageHandler.hasMessages(1)) {
                        val msg = Message.obtain(messageHandler, 1, adSource)
                        messageHandler.sendMessageDelayed(msg, 6000)
                    }
                    return true
                }
            }

            is OtherSplashAdSource -> {
                if (adSource.show(container.context as Activity, SplashListener())) {
                    if (!skipSwitch && !messageHandler.hasMessages(1)) {
                        val msg = Message.obtain(messageHandler, 1, adSource)
                        messageHandler.sendMessageDelayed(msg, 6000)
                    }
                    return true
                }
            }
        }

        return false
    }

    /**
     * Creates one shared manager with default arguments on first call, checking again inside a
     * lock on the class before creating it; instance stays public and assignable.
     */
    companion object {
        @JvmField
        var instance: SplashAdManager? = null

        @JvmStatic
        fun getInstance(): SplashAdManager {
            if (instance == null) {
                synchronized(SplashAdManager::class.java) {
                    if (instance == null) {
                        instance = SplashAdManager()
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Handler() binds to the looper of the thread that constructs the manager.
     */
    val messageHandler = SplashHandler()

    class SplashHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Only message 1 is handled and only a TTSplashAdSource is released; messages carrying
            // other source types have no effect.
            if (msg.what == 1) {
                if (msg.obj is TTSplashAdSource) {
                    (msg.obj as TTSplashAdSource).release()
                }
            }
        }
    }
}
