/*
 * TrackerApi is a singleton that keeps an accumulated arup figure in multi-process shared
 * preferences and runs every ad action through three matchers. The first decides custom activation
 * using BuyActiveManager's matched config. The second decides the key behavior using the 1147 AB
 * item whose account list holds the user's ID. The third, only when withdrawEnabled is true,
 * decides withdraw unlocking from the first 1173 AB item. init must run before getArup, setArup or
 * trackAction, because sp and context are lateinit. Each matcher counts actions per (type,
 * subType), keeps a pooled count under type 5, compares the counts and the ecpm with config
 * thresholds, and stores flags so its reporting happens once.
 */
package app.buy

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.cs.bd.commerce.util.io.MultiprocessSharedPreferences
import com.base.tracker.ab.AbConfigReader
import com.base.tracker.ab.AbItem
import com.base.tracker.statistic.StatisticHelper
import com.buy.sdk.core.EventUploader
import com.buy.sdk.core.util.Preconditions
import com.buy.sdk.util.log.LogUtils
import java.io.File

/**
 * The object holds a Context in a static field; init stores the application context there, not the
 * caller's.
 */
@SuppressLint("StaticFieldLeak")
object TrackerApi {
    /**
     * Master switch: while false, trackAction returns at once and nothing is counted, reported or
     * recorded.
     */
    var trackerEnabled = false

    // arup的存储key
    private const val KEY_ARUP = "tracker_key_float_arup"

    /**
     * 获取arup
     */
    fun getArup(): Float {
        // cachedArup starts at -1, so the first call loads from preferences. A stored value of 0
        // leaves the cache at 0, so later calls keep rereading preferences until a positive arup
        // is set.
        if (cachedArup > 0f) {
            return cachedArup
        }
        cachedArup = sp.getFloat(KEY_ARUP, 0f)
        return cachedArup
    }

    /**
     * Sentinel meaning "not yet loaded". Any value above 0 is served straight from memory by
     * getArup.
     */
    private var cachedArup = -1f

    /**
     * Assigned only by init, with the application context; reading it before init throws.
     */
    lateinit var context: Context
        private set

    /**
     * 设置arup
     * @param value 当前arup
     */
    fun setArup(value: Float) {
        // Updates memory first, so getArup sees the new value at once. apply then writes to
        // preferences asynchronously.
        cachedArup = value
        sp.edit().putFloat(KEY_ARUP, value).apply()
    }

    /**
     * 初始化
     * @param context 上下文
     */
    fun init(context: Context) {
        // Only the first call takes effect; later calls are ignored even with a different context.
        if (inited) return

        TrackerApi.context = context.applicationContext
        // Shared preferences file "tracker", opened through MultiprocessSharedPreferences so that
        // every process reads the same arup and match flags.
        sp = MultiprocessSharedPreferences(context, "tracker", Context.MODE_PRIVATE)
        inited = true
    }

    /**
     * 广告行为回调
     * @param type 广告类型
     * @param subType 子类型
     * @param ecpm 广告预估收益（E-CPM）
     * @param adId 广告位ID
     */
    fun trackAction(type: Int, subType: Int, ecpm: Float, adId: String) {
        // With tracking disabled, even AdEcpmRecorder is skipped.
        if (!trackerEnabled) return

        // 若传入ecpm无效，从广告位ID获取
        val actualEcpm = if (ecpm > 0) ecpm else run {
            // A non-positive ecpm is replaced by the ecpm AdSdkApi holds for the ad ID. That value
            // can itself be 0 or below, so later blocks clamp it to 0 as adEcpm.
            val getCustomAdEcpm = AdSdkApi.getAdIdEcpm(context, adId)
            getCustomAdEcpm.toFloat()
        }

        // 子类型为2时累计arup
        if (subType == 2) {
            // Only subType 2 adds to arup, as ecpm/1000. Example: ecpm 15 raises arup by 0.015.
            // Thresholds below multiply config values by 100, and reports divide arup by 100.
            setArup(getArup() + actualEcpm / 1000)
        }

        // 自定义激活
        val activeManager = BuyActiveManager
        // Type -1 skips all three matchers but still reaches AdEcpmRecorder.record.
        if (type != -1) {
            // A null provider, null user info or a() returning false all count as a natural user
            // here.
            if (userInfoProvider?.getUserInfo()?.a() != true) {
                LogUtils.d("TrackerApi_CustomActive", "自然用户， 忽略")
            } else if (sp.getBoolean("needActive", false)) {
                if (activeManager.isActivated()) {
                    LogUtils.d("TrackerApi_CustomActive", "激活行为已经触发，忽略")
                } else if (!BuyActiveManager.buyChannelReady.get()) {
                    activeManager.onMatchFailed(4, "")
                } else if (!BuyActiveManager.ab1152Ready.get()) {
                    activeManager.onMatchFailed(5, "")
                } else {
                    val adEcpm = if (actualEcpm > 0) actualEcpm else 0f
                    // first：匹配方式（1为arup，0为广告行为），second：用于上报的点击次数
                    val (activeType, clickNum) = if (BuyActiveManager.matchedConfig == null) {
                        // Without a matched config the pair is (null, -1), so nothing is reported
                        // below.
                        activeManager.onMatchFailed(6, "")
                        Pair<Int?, Int>(null, -1)
                    } else {
                        // 累计广告点击次数
                        val adClickNum = activeManager.getCustomActiveCount(type, subType) + 1
                        // Both counts are computed up front, but they are written back only when
                        // the ecpm check inside the loop passes. Type 5 serves as the pooled
                        // counter across all types for the same subType.
                        val totalAdClickNum = activeManager.getCustomActiveCount(5, subType) + 1
                        // The arup path needs a positive ecpm and a config value. Example:
                        // arup_value 0.5 gives a threshold of 50, and arup must reach 50 as a sum
                        // of ecpm/1000 steps.
                        val matchArup = adEcpm > 0 && run {
                            val currentArup = getArup()
                            val abArup = AbConfigReader.getFloat(BuyActiveManager.matchedConfig, "arup_value")?.times(100)
                            abArup != null && currentArup >= abArup
                        }
                        if (matchArup) {
                            Pair<Int?, Int>(1, -1)
                        } else {
                            var result: Int? = null
                            var useTotalNum = false
                            var checked = false
                            // Groups with a non-empty switch key that is off are skipped, as are
                            // groups whose typeKey is neither 5 nor this type. Only the first
                            // group that remains is evaluated; the next candidate hits break.
                            for (group in BuyActiveManager.TRACKER_CFG_KEY_LIST) {
                                if (group.switchKey != "" && !AbConfigReader.getBoolean(BuyActiveManager.matchedConfig, group.switchKey)) continue

                                val adTypeKey = AbConfigReader.getInt(BuyActiveManager.matchedConfig, group.typeKey, 0)
                                val adSubTypeKey = AbConfigReader.getInt(BuyActiveManager.matchedConfig, group.actionKey, 0)
                                if (adTypeKey != 5 && adTypeKey != type) continue
                                // 只检查第一个广告类型匹配的配置
                                if (checked) break

                                if (subType == adSubTypeKey) {
                                    val adClickCountKey = AbConfigReader.getInt(BuyActiveManager.matchedConfig, group.timeKey, 0)
                                    val adClickEcpmKey = AbConfigReader.getInt(BuyActiveManager.matchedConfig, group.valueKey, 0)
                                    // A configured ecpm floor of 0 means no floor.
                                    val hasEcpm = adEcpm >= adClickEcpmKey || adClickEcpmKey == 0
                                    if (!hasEcpm) {
                                        activeManager.logMatchDetail("abEcpm:curEcpm=$adClickEcpmKey:$adEcpm")
                                    }

                                    if (hasEcpm) {
                                        // 更新广告点击次数
                                        activeManager.setCustomActiveCount(type, subType, adClickNum)
                                        // Both counters are persisted before the threshold test.
                                        // Example: threshold 3, per-type count 1, pooled count 3,
                                        // typeKey 5 → the pooled test hits, and the pooled count
                                        // is reported.
                                        activeManager.setCustomActiveCount(5, subType, totalAdClickNum)
                                        // 类型为5时按所有广告类型的累计次数判断
                                        if (adTypeKey == 5 && totalAdClickNum >= adClickCountKey) {
                                            result = 0
                                            useTotalNum = true
                                            break
                                        }
                                        // When typeKey is 5 but the pooled count is short, the
                                        // per-type count can still hit.
                                        if (adClickNum >= adClickCountKey) {
                                            result = 0
                                            break
                                        }
                                        activeManager.logMatchDetail("abTime:curTime=$adClickNum:$adClickCountKey")
                                    }
                                }
                                // This is set even when subType does not match. So a later group
                                // with the same type and a matching subType is never tried.
                                checked = true
                            }
                            // A click-count hit yields (0, count); no hit yields (null, count),
                            // and nothing is reported.
                            Pair(result, if (useTotalNum) totalAdClickNum else adClickNum)
                        }
                    }

                    // 命中时上报激活事件
                    if (activeType != null && activeManager.markActivated()) {
                        // markActivated is called only after a hit, and the report is sent only if
                        // it returns true. Types 1–4 map to their own string; every other type
                        // maps to "-1".
                        val behaviorType = when (type) {
                            1 -> "1"
                            2 -> "2"
                            3 -> "3"
                            4 -> "4"
                            else -> "-1"
                        }
                        // An arup hit reports arup/100 with an empty click count. A click hit
                        // reports the count with an empty arup.
                        val arupValue = if (activeType == 1) (getArup() / 100.0f).toString() else ""
                        val clickNumValue = if (activeType == 0) clickNum.toString() else ""
                        activeManager.reportBuySdk(
                            "2",
                            adEcpm.toString(),
                            behaviorType,
                            arupValue,
                            clickNumValue
                        )
                    }
                }
            }
        }

        // 关键行为打点
        val keyBehavior = KeyBehaviorTracker
        // Key-behavior matching runs whatever the activation result was, with its own natural-user
        // and already-tracked checks.
        if (type != -1) {
            if (userInfoProvider?.getUserInfo()?.a() != true) {
                LogUtils.d("TrackerApi_KeyBehavior", "自然用户， 忽略")
            } else if (keyBehavior.hasBehaviorTracked()) {
                LogUtils.d("TrackerApi_KeyBehavior", "打点行为已经触发，忽略")
            } else {
                val adEcpm = if (actualEcpm > 0) actualEcpm else 0f

                // 1. 按账号ID匹配1147AB配置
                val accountId = userInfoProvider?.getUserInfo()?.accountId ?: ""
                // Returns the first 1147 item whose account_id list contains the account. Failures
                // are reported with distinct codes: empty account ID, missing test, or no matching
                // item (with test details). In each failure case the result is null.
                val matchedAbItem: AbItem? = run {
                    if (TextUtils.isEmpty(accountId)) {
                        keyBehavior.reportKeyActionFailure(0, "")
                    } else {
                        val ab1147Test = AbConfigReader.getAbTest(1147)
                        if (ab1147Test == null) {
                            keyBehavior.reportKeyActionFailure(2, "")
                        } else {
                            for (abItem in ab1147Test.items) {
                                // 配置中的账号ID以分号分隔
                                val accountIdGroup = AbConfigReader.getString(abItem, "account_id")
                                if (!TextUtils.isEmpty(accountIdGroup)) {
                                    // Full-width semicolons are normalised before splitting.
                                    // Example: "a1；b2;c3" becomes [a1, b2, c3].
                                    val idList = accountIdGroup!!.replace('；', ';').split(';')
                                    if (idList.contains(accountId)) {
                                        return@run abItem
                                    }
                                }
                            }

                            keyBehavior.reportKeyActionFailure(
                                3,
                                "curAccountId=$accountId,abTestId=${ab1147Test.abTestId},filterId=${ab1147Test.filterId}"
                            )
                        }
                    }
                    null
                }

                // 缓存匹配项
                KeyBehaviorTracker.behaviorConfig = matchedAbItem
                // behaviorConfig is replaced on every call and the flag is reset. As a result, the
                // keyAction upload below fires at most once per call, on the first group that
                // passes its ecpm floor.
                KeyBehaviorTracker.behaviorInitialized = false

                // 2. 累计广告点击次数
                val currentAdClickNum = keyBehavior.getTrackerCount(type, subType) + 1
                // Tri-state: true if an arup hit was already stored. Otherwise, while no ad-action
                // match exists, it compares arup with arup_value×100 and gives null when no value
                // is configured. Unlike activation, this path does not require a positive ecpm. A
                // hit persists the flag and saves the match data.
                val filteredArupEcpm: Boolean? = if (sp.getBoolean("tracker_key_behavior_match_arup", false)) {
                    true
                } else if (!keyBehavior.isMatchAdAction()) {
                    val currentArup = getArup()
                    val abArup = AbConfigReader.getFloat(KeyBehaviorTracker.behaviorConfig, "arup_value")?.times(100)
                    val arupResult = if (abArup == null) null else currentArup >= abArup
                    if (arupResult == true) {
                        keyBehavior.setMatchActionData("$type,$subType,$adEcpm")
                        sp.edit().putBoolean("tracker_key_behavior_match_arup", true).apply()
                    }
                    arupResult
                } else {
                    null
                }

                // Null when arup already hit. True when an ad-action match already exists.
                // Otherwise the result of the group loop: true on a hit, false when some enabled
                // group exists, null when none does.
                val filteredAdActionData: Boolean? =
                    if (filteredArupEcpm != true) {
                        if (!keyBehavior.isMatchAdAction()) {
                            var hasConfig = false
                            var checked = false
                            var isMatchAction = false

                            for (keyGroup in KeyBehaviorTracker.TRACKER_CFG_KEY_LIST) {
                                if (keyGroup.switchKey != "" && !AbConfigReader.getBoolean(
                                        KeyBehaviorTracker.behaviorConfig,
                                        keyGroup.switchKey
                                    )
                                ) continue

                                val adTypeKey = AbConfigReader.getInt(
                                    KeyBehaviorTracker.behaviorConfig,
                                    keyGroup.typeKey,
                                    0
                                )
                                val adSubTypeKey = AbConfigReader.getInt(
                                    KeyBehaviorTracker.behaviorConfig,
                                    keyGroup.actionKey,
                                    0
                                )
                                // 有开启的配置时，未命中结果为false，否则为null
                                hasConfig = true
                                // hasConfig is set before this type filter, so an enabled group
                                // for another type still turns the result from null to false.
                                if (adTypeKey != 5 && adTypeKey != type) continue
                                // 只检查第一个广告类型匹配的配置
                                if (checked) break

                                if (subType == adSubTypeKey) {
                                    val adActionTimes = AbConfigReader.getInt(
                                        KeyBehaviorTracker.behaviorConfig,
                                        keyGroup.timeKey,
                                        0
                                    )
                                    val adActionEcpm = AbConfigReader.getInt(
                                        KeyBehaviorTracker.behaviorConfig,
                                        keyGroup.valueKey,
                                        0
                                    )
                                    // A failed floor is reported with the configured and current
                                    // ecpm, and the counters stay unchanged.
                                    val adClickCheck = adEcpm >= adActionEcpm || adActionEcpm == 0
                                    if (!adClickCheck) {
                                        keyBehavior.reportKeyActionFailure(
                                            1,
                                            "abEcpm:curEcpm=$adActionEcpm:$adEcpm"
                                        )
                                    }

                                    if (adClickCheck) {
                                        // 3. 首次满足时上报
                                        val keyTrackScene =
                                            AbConfigReader.getInt(
                                                KeyBehaviorTracker.behaviorConfig,
                                                "ad_channel",
                                                -1
                                            )
                                                .toString()
                                        val clickStat = currentAdClickNum.toString()
                                        // ad_channel defaults to -1 and is sent as the scene. The
                                        // click statistic is the per-type count after this action.
                                        if (!KeyBehaviorTracker.behaviorInitialized) {
                                            val behaviorType = when (type) {
                                                -2 -> "-1"
                                                1 -> "1"
                                                2 -> "2"
                                                3 -> "3"
                                                4 -> "4"
                                                else -> "-1"
                                            }
                                            StatisticHelper.upload(
                                                adEcpm.toString(),
                                                "keyAction",
                                                behaviorType,
                                                keyTrackScene,
                                                associatedObj = clickStat
                                            )
                                        }
                                        KeyBehaviorTracker.behaviorInitialized = true

                                        // 4. 更新广告点击次数
                                        keyBehavior.setTrackerCount(type, subType, currentAdClickNum)
                                        // The pooled type-5 count advances only for actions that
                                        // pass the floor.
                                        val totalAdClickNum =
                                            keyBehavior.getTrackerCount(5, subType) + 1
                                        keyBehavior.setTrackerCount(
                                            5,
                                            subType,
                                            totalAdClickNum
                                        )

                                        // 5. 达到次数则命中
                                        if (currentAdClickNum >= adActionTimes || adTypeKey == 5 && totalAdClickNum >= adActionTimes) {
                                            // && binds tighter than ||, so the pooled count
                                            // applies only for typeKey 5. Example: threshold 2,
                                            // per-type count 1, pooled count 2, typeKey 5 → hit.
                                            isMatchAction = true
                                            break
                                        }
                                        // Count short of the threshold: reported with the current
                                        // and required counts.
                                        keyBehavior.reportKeyActionFailure(
                                            4,
                                            "curTime=$currentAdClickNum:abTime=$adActionTimes"
                                        )
                                    }
                                }
                                checked = true
                            }

                            // A hit persists the ad-action flag, which makes later calls take the
                            // "already matched → true" branch.
                            val adActionResult = if (isMatchAction) true else if (hasConfig) false else null
                            if (adActionResult == true) {
                                keyBehavior.setMatchActionData("$type,$subType,$adEcpm")
                                sp.edit().putBoolean("tracker_key_behavior_match_ad_action", true).apply()
                            }
                            adActionResult
                        } else {
                            true
                        }
                    } else {
                        null
                    }

                // 6. 额外条件匹配
                val isMatchExtension: Int? = run {
                    // Result codes: 0 ad action, 1 arup, 2 extension only, 3 extension plus arup,
                    // 4 extension plus ad action, null no hit. Once the extension result is
                    // non-null, only 2, 3, 4 or null can come out.
                    if (withdrawEnabled) {
                        // A stored flag means true. Otherwise active_time, withdraw_time and
                        // video_time are tried in order. The first true stores its index (0, 1 or
                        // 2) and the flag. All null gives null; any other mix gives false.
                        val extCondition: Boolean? = if (sp.getBoolean("tracker_key_behavior_match_ext_word", false)) {
                            true
                        } else {
                            // When the provider is not an IDuoDuoDataProvider, 0 is checked in
                            // place of each user value.
                            val activeTimeLimit = keyBehavior.checkLimit(
                                "active_time",
                                if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getActiveTime() else 0f
                            )
                            if (activeTimeLimit == true) {
                                keyBehavior.setMatchExtCondition(0)
                                keyBehavior.setMatchExtWord(true)
                                true
                            } else {
                                val withdrawTimeLimit = keyBehavior.checkLimit(
                                    "withdraw_time",
                                    (if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getWithdrawTime() else 0).toFloat()
                                )
                                if (withdrawTimeLimit == true) {
                                    keyBehavior.setMatchExtCondition(1)
                                    keyBehavior.setMatchExtWord(true)
                                    true
                                } else {
                                    val videoTimeLimit = keyBehavior.checkLimit(
                                        "video_time",
                                        (if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getVideoTime() else 0).toFloat()
                                    )
                                    if (videoTimeLimit == true) {
                                        keyBehavior.setMatchExtCondition(2)
                                        keyBehavior.setMatchExtWord(true)
                                        true
                                    } else if (activeTimeLimit == null && withdrawTimeLimit == null && videoTimeLimit == null) {
                                        null
                                    } else {
                                        false
                                    }
                                }
                            }
                        }

                        if (extCondition != null) {
                            // Code 2 needs both other results null. Example: extension true and
                            // arup true gives 3. Extension true with arup false and ad action
                            // false falls through to the log and yields null.
                            if (extCondition && filteredArupEcpm == null && filteredAdActionData == null) {
                                return@run 2
                            }
                            if (extCondition && filteredArupEcpm == true) {
                                return@run 3
                            }
                            if (extCondition && filteredAdActionData == true) {
                                return@run 4
                            }
                            // An extension result of false also ends here. With an extension
                            // configured and unmet, an arup or ad-action hit alone does not count.
                            LogUtils.i(
                                "TrackerApi_KeyBehavior",
                                "不满足条件 matchExtLimit = $extCondition, matchArup = $filteredArupEcpm, matchAdActionLowestPrice = $filteredAdActionData"
                            )
                            return@run null
                        }
                    }

                    // Reached when withdrawEnabled is false or the extension checks gave null.
                    if (filteredArupEcpm == true) {
                        1
                    } else if (filteredAdActionData == true) {
                        0
                    } else {
                        LogUtils.i("TrackerApi_KeyBehavior", "不满足条件")
                        null
                    }
                }

                if (isMatchExtension != null) {
                    // Ad-action hits report the clamped ecpm, arup hits report arup/100, and code
                    // 2 reports an empty string.
                    val matchValue = when (isMatchExtension) {
                        0 -> adEcpm.toString()
                        4 -> adEcpm.toString()
                        1 -> (getArup() / 100.0f).toString()
                        3 -> (getArup() / 100.0f).toString()
                        else -> ""
                    }

                    // Only the extension codes 2, 3 and 4 report the user value that met the
                    // condition.
                    val extConditionValue =
                        if (isMatchExtension != 4 && isMatchExtension != 3 && isMatchExtension != 2) {
                            ""
                        } else {
                            // Reads the stored condition index. 0 formats active time to two
                            // decimals, 1 gives withdraw time, 2 gives video time, and a missing
                            // index gives "-1".
                            when (sp.getInt("tracker_key_behavior_match_ext_condition", -1)) {
                                0 -> String.format(
                                    "%.2f",
                                    (if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getActiveTime() else 0f)
                                )

                                1 -> (if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getWithdrawTime() else 0).toString()
                                2 -> (if (userInfoProvider is IDuoDuoDataProvider) (userInfoProvider as IDuoDuoDataProvider).getVideoTime() else 0).toString()
                                else -> "-1"
                            }
                        }

                    // 7. 上报关键行为
                    if (!keyBehavior.hasBehaviorTracked()) {
                        // An arup-based hit also uploads arup/100 under keyaction_arup.
                        if (isMatchExtension == 1 || isMatchExtension == 3) {
                            val adArup = getArup() / 100
                            StatisticHelper.upload(adArup.toString(), "keyaction_arup")
                        }

                        // The has-track flag is written before the uploads, so later calls stop at
                        // the already-tracked check.
                        sp.edit().putBoolean("tracker_key_behavior_has_track", true).apply()

                        // 本次命中的行为
                        val matchAdActionId = if (isMatchExtension == 0 || isMatchExtension == 4) {
                            // Ad-action hits report the type (1–4, else "-1"), arup hits report
                            // "5", and code 2 reports "-1".
                            when (type) {
                                1 -> "1"
                                2 -> "2"
                                3 -> "3"
                                4 -> "4"
                                else -> "-1"
                            }
                        } else if (isMatchExtension == 1 || isMatchExtension == 3) {
                            "5"
                        } else {
                            "-1"
                        }

                        // 安装包的修改时间作为安装时间
                        val currentTimeMillis = System.currentTimeMillis()
                        // The install time is the last-modified time of the APK at
                        // publicSourceDir. If the package lookup throws or the path is empty, it
                        // stays 0.
                        var installTime = 0L
                        if (trackerEnabled) {
                            val packageInfo: PackageInfo? = try {
                                context.packageManager.getPackageInfo(context.packageName, 0)
                            } catch (e: Throwable) {
                                null
                            }
                            val applicationInfo = packageInfo?.applicationInfo
                            if (applicationInfo != null) {
                                val publicSourceDir = applicationInfo.publicSourceDir
                                if (!TextUtils.isEmpty(publicSourceDir)) {
                                    installTime = File(publicSourceDir).lastModified()
                                }
                            }
                        }

                        // Integer minutes since install. Example: 5,400,000 ms / 60000 = 90. With
                        // installTime 0, this becomes minutes since the epoch.
                        StatisticHelper.upload(
                            ((currentTimeMillis - installTime) / 60000).toString(), // 安装至今的分钟数
                            "keyaction_time",
                            matchAdActionId,
                            AbConfigReader.getInt(KeyBehaviorTracker.behaviorConfig, "ad_channel", -1)
                                .toString(), // 广告渠道
                            matchValue,
                            extConditionValue
                        )

                        val userChannel = userInfoProvider?.getUserInfo()?.channel ?: ""
                        // One specific channel literal gets the event name "register"; every other
                        // channel, including an empty one, gets "keyAction".
                        val eventName = if ("tencent_int" == userChannel) {
                            "register"
                        } else {
                            "keyAction"
                        }

                        // The event is built with a null second argument, stamped with the current
                        // time in milliseconds as a string, and handed to EventUploader.
                        val event = Event(eventName, null)
                        Preconditions.checkNotNull(event, "Can not call other method after calling method build")
                        event.eventTime = System.currentTimeMillis().toString()
                        EventUploader.upload(event)
                    }
                }
            }
        }

        // Runs on every enabled call, including type -1, with actualEcpm, which may be 0 or below.
        AdEcpmRecorder.record(type, subType, actualEcpm)

        // 提现限制
        if (withdrawEnabled) {
            // Withdraw-unlock matching works like activation, but a hit only sets the unlocked
            // state and reports nothing.
            val withdrawManager = WithdrawLimitManager
            if (type != -1) {
                if (withdrawManager.isUnlocked()) {
                    LogUtils.d("WithdrawViewModel_Limit", "提现已经解锁，忽略")
                } else {
                    val adEcpm = if (actualEcpm > 0) actualEcpm else 0f
                    // 1. 匹配1173AB配置，取第一项
                    val accountId = userInfoProvider?.getUserInfo()?.accountId ?: ""
                    // Uses the first 1173 item when the account ID is non-empty and the test has
                    // items; otherwise null, and the lookups below then find no values.
                    WithdrawLimitManager.matchedConfig = run {
                        val ab1173Test = if (TextUtils.isEmpty(accountId)) null else AbConfigReader.getAbTest(1173)
                        if (ab1173Test != null && ab1173Test.items.isNotEmpty()) {
                            ab1173Test.items[0]
                        } else null
                    }
                    // 2. 累计广告点击次数
                    val adClickTimes = withdrawManager.getActionCount(type, subType) + 1
                    // Needs a positive ecpm. The threshold is arup_value_limit×100, in the same
                    // units as activation's arup_value.
                    val filteredArupEcpm = adEcpm > 0f && run {
                        val currentArup = getArup()
                        val abArup = AbConfigReader.getFloat(WithdrawLimitManager.matchedConfig, "arup_value_limit")?.times(100)
                        abArup != null && currentArup >= abArup
                    }
                    val unlockResult: Int? = if (filteredArupEcpm) {
                        if (!withdrawManager.isUnlocked()) withdrawManager.setUnlocked(true)
                        1
                    } else {
                        var result: Int? = null
                        var checked = false
                        // Same group rules as activation: skip switched-off groups, skip other
                        // types, evaluate only the first candidate, and count only when the ecpm
                        // floor passes.
                        for (keyGroup in WithdrawLimitManager.TRACKER_CFG_KEY_LIST) {
                            if (keyGroup.switchKey != "" && !AbConfigReader.getBoolean(WithdrawLimitManager.matchedConfig, keyGroup.switchKey)) continue
                            val adTypeKey = AbConfigReader.getInt(WithdrawLimitManager.matchedConfig, keyGroup.typeKey, 0)
                            val adSubTypeKey = AbConfigReader.getInt(WithdrawLimitManager.matchedConfig, keyGroup.actionKey, 0)
                            if (adTypeKey != 5 && adTypeKey != type) continue
                            // 只检查第一个广告类型匹配的配置
                            if (checked) break
                            if (subType == adSubTypeKey) {
                                val adClickCountKeyGroup = AbConfigReader.getInt(WithdrawLimitManager.matchedConfig, keyGroup.timeKey, 0)
                                val adClickEcpmKeyGroup = AbConfigReader.getInt(WithdrawLimitManager.matchedConfig, keyGroup.valueKey, 0)
                                if (adEcpm >= adClickEcpmKeyGroup || adClickEcpmKeyGroup == 0) {
                                    // 更新广告点击次数
                                    withdrawManager.setActionCount(type, subType, adClickTimes)
                                    val totalClickTimes = withdrawManager.getActionCount(5, subType) + 1
                                    withdrawManager.setActionCount(5, subType, totalClickTimes)
                                    // && binds tighter than ||, so the pooled count hits only for
                                    // typeKey 5.
                                    if (adClickTimes >= adClickCountKeyGroup || adTypeKey == 5 && totalClickTimes >= adClickCountKeyGroup) {
                                        result = 0
                                        break
                                    }
                                }
                            }
                            checked = true
                        }
                        result
                    }
                    // Any non-null result, whether 1 for arup or 0 for clicks, unlocks.
                    if (unlockResult != null) {
                        withdrawManager.setUnlocked(true)
                    }
                }
            }
        }
    }

    // 提供用户信息
    interface UserInfoProvider {
        /**
         * A null result is treated as a natural user with an empty account ID and an empty
         * channel.
         */
        fun getUserInfo(): UserInfo?
    }

    // 额外提供额外条件所需的用户数据
    interface IDuoDuoDataProvider : UserInfoProvider {
        /**
         * The three values feed the extension checks and their report. When the provider does not
         * implement this interface, 0 is used for each.
         */
        fun getVideoTime(): Int

        fun getActiveTime(): Float

        fun getWithdrawTime(): Int
    }

    /**
     * Set by init; every later init call returns early.
     */
    private var inited = false

    /**
     * Assigned only in init; any read before init throws.
     */
    private lateinit var sp: SharedPreferences
    /**
     * Read several times during each trackAction call, so replacing it mid-call can mix two
     * providers' data.
     */
    var userInfoProvider: UserInfoProvider? = null

    private var extraKey: String? = null
    private var extraLabel: String? = null
    private var extraFlag = false
    private var extraCount = 0
    private var extraTimes = 0

    var extraText: String? = null
    private var extraLevel = 0
    /**
     * Enables both the extension condition in key-behavior matching and the whole withdraw-unlock
     * block.
     */
    var withdrawEnabled = false
}
