/*
 * Builds the ordered effect banner list and the effect entry list, and relays ad events from a
 * lazily created EffectEngine into LiveData. loadEffects gathers items, some gated by
 * FeatureSwitches.showEffectEntry, then keeps and orders only those whose eid appears in the
 * remote play order, and publishes them in effectsLiveData. An ad prepare failure stores a
 * placeholder item in resultLiveData that the next loadEffects picks up. An ad load success
 * publishes a position in removedPosition and rebinds the last Activity. The engine, and so the ad
 * listener, exists only after bindActivity has been called.
 */
package app.effects.ui

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.effects.home.data.EffectBannerData
import app.effects.home.data.EffectClickData
import app.effects.home.data.EffectItemData
import lib.app.core.ad.RemoteSwitches as FeatureSwitches
import app.remote.config.RemoteConfigs
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.garnobex.incall.bean.ContentBean as ContentData
import com.slightlysweetcam.youtuo.studio.R
import com.basekit.ads.sdk.config.AdConfig
import com.basekit.ads.sdk.data.AdData
import com.basekit.ads.sdk.listener.AdEventListener
import sdk.common.state.EffectResult
import java.lang.ref.WeakReference

class EffectViewModel(val app: Application) : AndroidViewModel(app) {
    var loaded = false
    /**
     * Being lazy, the engine is built on the first bindActivity call, after construction has
     * already set callback, which is declared further down.
     */
    private val engineLazy = lazy {
        EffectEngine(app).apply {
            // 监听广告
            addEventListener(callback)
        }
    }
    val effectsLiveData = MutableLiveData<EffectBannerData>()
    var loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    /**
     * Starts with what 0. loadEffects reacts only to what 2, which onAdPrepareFailure posts.
     */
    val resultLiveData = MutableLiveData(EffectResult<EffectItemData>(0))
    /**
     * Receives the Int carried in the loaded ad's extra.
     */
    val removedPosition = MutableLiveData<Int>()
    var dataList = mutableListOf<Any>()
    /**
     * Weak, so the ViewModel, which outlives configuration changes, does not keep a destroyed
     * Activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null

    private val callback = object : AdEventListener {
        override fun onAdPrepareFailure(
            code: Int,
            data: AdData,
            flag: Boolean,
            configuration: AdConfig
        ) {
            // Builds a placeholder with eid 3 that carries the failed ad as rewardAd. postValue
            // may be called off the main thread and delivers the value there later, so a
            // loadEffects that runs first won't see it. The default play order has no 3, so there
            // the item is dropped from the banner.
            val eid = 3
            val effectItem =
                EffectItemData(11, type = 2, rewardAd = data, eid = eid, adType = 2)
            resultLiveData.postValue(EffectResult(2, effectItem))
        }


        override fun onAdLoadSuccess(configuration: AdConfig, data: AdData) {
            // The cast throws if extra is null or not an Int, and setValue requires the main
            // thread.
            removedPosition.value = data.extra as Int

            // 已绑定过 Activity 时重新绑定到引擎
            activityRef?.get()?.let { activity ->
                bindActivity(activity)
            }
        }
    }

    fun loadEffects() {
        loaded = false
        // Items are collected in any order; only the play order below decides which are shown and
        // where, keyed on each item's eid.
        val effects = mutableListOf<EffectItemData>()
        effects.add(
            EffectItemData(
                3,
                "aging",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_aging}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_aging,
                subImage = R.drawable.quwan_banner_aging,
                eid = 5
            )
        )
        resultLiveData.value?.let {
            if (it.what == 2) {
                // data!! throws if a what-2 result has no item.
                effects.add(it.data!!)
            }
        }

        // The same switch gates the baby item below and several addEffect entries; with it off,
        // neither cutout (eid 1) nor baby (eid 10) can appear even if the order names them.
        if (FeatureSwitches.showEffectEntry) {
            // 增加抠图
            effects.add(
                EffectItemData(
                    4,
                    "cutout",
                    Uri.parse("android.resource://${app.packageName}/${R.raw.cover_cutout}"),
                    0,
                    content = ContentData(1),
                    image = R.drawable.quwan_banner_cut,
                    subImage = R.drawable.quwan_banner_cut,
                    eid = 1
                )
            )
        }

        // 发型
        effects.add(
            EffectItemData(
                5,
                "hair_style",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_hair_style}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_hairstyle,
                subImage = R.drawable.quwan_banner_hairstyle,
                eid = 8
            )
        )

        effects.add(
            EffectItemData(
                6,
                "cartoon",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_cartoon}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_cartoon,
                subImage = R.drawable.quwan_banner_cartoon,
                eid = 2
            )
        )

        // ACTION_EARSE
        effects.add(
            EffectItemData(
                10,
                "action_earse",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_cartoon}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_earse,
                subImage = R.drawable.quwan_banner_earse,
                eid = 7
            )
        )

        // ACTION_INCALL
        effects.add(
            EffectItemData(
                11,
                "action_incall",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_cartoon}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_incall,
                subImage = R.drawable.quwan_banner_incall,
                eid = 9
            )
        )

        effects.add(
            EffectItemData(
                7,
                "filter",
                Uri.parse("android.resource://${app.packageName}/${R.raw.cover_filter}"),
                0,
                content = ContentData(1),
                image = R.drawable.quwan_banner_filter,
                subImage = R.drawable.quwan_banner_filter,
                eid = 6
            )
        )

        // ACTION_BABY
        if (FeatureSwitches.showEffectEntry) {
            effects.add(
                EffectItemData(
                    9,
                    "ACTION_BABY",
                    Uri.parse("android.resource://${app.packageName}/${R.raw.cover_baby}"),
                    0,
                    content = ContentData(1),
                    image = R.drawable.quwan_banner_baby,
                    subImage = R.drawable.quwan_banner_baby,
                    eid = 10
                )
            )
        }

        // 按照设定的顺序进行排序
        val playOrder = vipPositions.value
        // Traced with the default order 9,10,8,4,5,1,2,6,7 and the switch on: action_incall,
        // ACTION_BABY, hair_style, aging, cutout, cartoon, filter, action_earse. 4 matches no item
        // and is skipped. With the switch off, 10 and 1 drop out too. Items whose eid is absent
        // from the order, such as the eid 3 placeholder, never appear.
        val result = mutableListOf<EffectItemData>()
        // `toInt` throws NumberFormatException on a non-numeric remote entry. `find` returns the
        // first item with that eid. A repeated eid in the order adds the same item twice.
        playOrder.forEach {
            val eid = it.toInt()
            // An item with a null eid never matches.
            effects.find { effect ->
                effect.eid?.equals(eid) ?: false
            }?.let { found ->
                result.add(found)
            }
        }
        val effectBannerData = EffectBannerData(result)
        // This is setValue, so loadEffects must run on the main thread.
        effectsLiveData.value = effectBannerData
    }

    /**
     * Read once per ViewModel, so later remote config changes are not seen by this instance.
     */
    val vipPositions = lazy(PlayOrderSupplier.INSTANCE)

    private class PlayOrderSupplier : () -> List<String> {
        override fun invoke(): List<String> {
            val string = RemoteConfigs.getString(933, "play_order", PLAY_ORDER_DEF)
            // Entries are not trimmed, so "5, 8" yields " 8", which toInt in loadEffects rejects.
            val split = string.split(",")
            // A value with no comma, e.g. "5", gives one entry and falls back to the same list as
            // PLAY_ORDER_DEF; "5,8" is kept and shows only aging, then hair_style.
            return if (split.isEmpty() || split.size < 2) {
                listOf("9", "10", "8", "4", "5", "1", "2", "6", "7")
            } else {
                split
            }
        }

        companion object {
            /**
             * The supplier holds no state, so one shared instance serves every ViewModel.
             */
            val INSTANCE = PlayOrderSupplier()
        }
    }

    /**
     * 按 eid 创建特效入口并加入列表，部分入口受开关控制
     */
    fun addEffect(
        list: MutableList<EffectClickData>, eid: Int,
        icon: Int? = null, select: Boolean = false
    ): EffectClickData? {
        // Stays null for unknown eids, and for switch-gated eids while the switch is off; then
        // nothing is added and null is returned.
        var data: EffectClickData? = null
        // These eids are a separate numbering from the banner eids: aging is 0 here but 5 in
        // loadEffects.
        when (eid) {
            9 -> {
                // icon overrides the default drawable; the label always comes from a string
                // resource.
                data = EffectClickData(
                    9,
                    icon ?: R.drawable.entry_calling,
                    app.getString(R.string.effect_calling),
                    select
                )
            }
            8 -> {
                data = EffectClickData(
                    8,
                    icon ?: R.drawable.entry_hair_style,
                    app.getString(R.string.effect_hairstyle),
                    select
                )
            }
            0 -> {
                data = EffectClickData(
                    0,
                    icon ?: R.drawable.entry_aging,
                    app.getString(R.string.effect_aging),
                    select
                )
            }
            2 -> {
                data = EffectClickData(
                    2,
                    icon ?: R.drawable.entry_cartoon,
                    app.getString(R.string.effect_cartoon),
                    select
                )
            }
            1 -> {
                data = EffectClickData(
                    1,
                    icon ?: R.drawable.entry_filter,
                    app.getString(R.string.effect_filter),
                    select
                )
            }
            13 -> {
                data = EffectClickData(
                    13,
                    icon ?: R.drawable.entry_elmite,
                    app.getString(R.string.effect_earse),
                    select
                )
            }
            11 -> {
                // Eids 11, -2, 10 and 4 are created only when FeatureSwitches.showEffectEntry is
                // on.
                if (FeatureSwitches.showEffectEntry) {
                    data = EffectClickData(
                        11,
                        icon ?: R.drawable.enrty_effect_baby,
                        app.getString(R.string.effect_baby),
                        select
                    )
                }
            }
            -2 -> {
                if (FeatureSwitches.showEffectEntry) {
                    // Unlike the other entries, select is not passed, so this entry takes the
                    // constructor's default.
                    data = EffectClickData(
                        -2,
                        icon ?: R.drawable.main_item_banner_more,
                        app.getString(R.string.effect_recommend)
                    )
                }
            }
            10 -> {
                if (FeatureSwitches.showEffectEntry) {
                    data = EffectClickData(
                        10,
                        icon ?: R.drawable.entry_one_button_change,
                        app.getString(R.string.effect_one_button_change),
                        select
                    )
                }
            }
            4 -> {
                if (FeatureSwitches.showEffectEntry) {
                    data = EffectClickData(
                        4,
                        icon ?: R.drawable.entry_koutu,
                        app.getString(R.string.effect_cutout),
                        select
                    )
                }
            }
            else -> {
            }
        }
        // Example: addEffect(list, 4) with the switch off returns null and leaves list unchanged;
        // addEffect(list, 0) appends the aging entry and returns it.
        data?.let {
            list.add(it)
        }
        return data
    }

    /**
     * PLAY_ORDER_DEF has nine entries, so when it comes back as the remote value,
     * PlayOrderSupplier uses it unchanged.
     */
    companion object {
        /**
         * The default order is 9,10,8,4,5,1,2,6,7. It covers the banner eids 1, 2, 5, 6, 7, 8, 9
         * and 10, so check the mapping before editing.
         */
        const val PLAY_ORDER_DEF = "9,10,8,4,5,1,2,6,7"
    }

    /**
     * The latest Activity is kept for re-binding after an ad load, and the engine binds every
     * Activity passed in. The engine is created on the first call.
     */
    fun bindActivity(ac: Activity) {
        // 保存最新 Activity 的弱引用
        if (activityRef?.get() !== ac) {
            // Replaced only for a different Activity, so a repeat call, including the one from
            // onAdLoadSuccess, keeps the existing reference.
            activityRef = WeakReference(ac)
        }
        // The first access creates EffectEngine and registers callback, so ad events reach this
        // ViewModel only after a first bindActivity.
        val engine = engineLazy.value
        // Runs on every call, even for the same Activity.
        engine.bindActivity(ac)
    }
}
