/*
 * Decides whether a user is matched for custom activation and records the outcome in
 * TrackerApi.sp. tryActivate runs only after three readiness flags are set, then compares the
 * account ID with the lists in AB test 1168. A hit stores the matched item in customActiveData,
 * and a miss goes through onMatchFailed. The persisted "actived" flag, cached in actived, lets
 * markActivated succeed only once, so a failure is reported at most once. Counters per type and
 * action are kept under keys built by customActiveKey, and the report helpers forward to
 * BuyReporter.
 */
package app.buy

import android.text.TextUtils
import app.buy.AdConstants.KeyGroup
import app.buy.abtest.AbTestItem
import app.buy.abtest.AbTestManager
import app.buy.report.BuyReporter
import app.tracker.session.SessionTracker
import java.util.concurrent.atomic.AtomicBoolean

object BuyActiveManager {
    /**
     * Set to the matching AB item on success, and cleared to null by onMatchFailed.
     */
    var customActiveData: AbTestItem? = null
    /**
     * In-memory copy of the persisted flag. Once it is true, isActivated stops reading prefs.
     */
    var actived = false
    val ab952Ready = AtomicBoolean()
    val ab1152Ready = AtomicBoolean()
    val buyChannelReady = AtomicBoolean()
    /**
     * Monitor for tryActivate, so that concurrent calls check readiness and match one at a time.
     */
    val lock = Any()
    val customActiveKeyGroups = arrayListOf(
        KeyGroup(
            "activate_type_sw",
            "activate_type",
            "activate_action",
            "activate_time",
            "activate_value"
        ),
        KeyGroup(
            "activate_type_1_sw",
            "activate_type_1",
            "activate_action_1",
            "activate_time_1",
            "activate_value_1"
        ),
        KeyGroup(
            "activate_type_2_sw",
            "activate_type_2",
            "activate_action_2",
            "activate_time_2",
            "activate_value_2"
        ),
        KeyGroup(
            "activate_type_3_sw",
            "activate_type_3",
            "activate_action_3",
            "activate_time_3",
            "activate_value_3"
        )
    )

    /**
     * 尝试匹配激活，只有买量数据、1152AB、952AB数据都准备好了才能执行
     */
    fun tryActivate() {
        synchronized(lock) {
            if (!isAllReady()) {
                "buyChannelReady = $buyChannelReady, 1152 AbReady = $ab1152Ready, 952 AbReady = $ab952Ready".logAb()
                return
            }
            val userInfo = TrackerApi.userInfoProvider?.getUserInfo()
            // Stops without reporting when user info is missing, when its a() is false, or when a
            // match result was already recorded.
            if (!(userInfo != null && userInfo.a()) || isActivated()) {
                "非自然量 或 已匹配过：userInfo.a() = ${TrackerApi.userInfoProvider?.getUserInfo()?.a()}，匹配成功标志=${isActivated()}".logAb()
                return
            }
            val accountId = TrackerApi.userInfoProvider?.getUserInfo()?.accountId ?: ""
            if (TextUtils.isEmpty(accountId)) {
                onMatchFailed(1, "")
                return
            }
            val accountIdMap =
                AbTestManager.getAbTest(1168)
            if (accountIdMap == null) {
                onMatchFailed(2, "")
                return
            }
            "当前1168AB数据：$accountIdMap".logAb()
            var matchConfig: AbTestItem? = null
            for (item in accountIdMap.items) {
                val value = AbTestManager.getValue(item, "activate_account_id")
                if (TextUtils.isEmpty(value)) {
                    continue
                }
                // Accepts both ASCII and full-width semicolons. For example, "a1；b2;c3" gives [a1,
                // b2, c3], and account b2 matches exactly. Entries are not trimmed.
                val list = value.orEmpty().replace('；', ';').split(';')
                if (list.contains(accountId)) {
                    matchConfig = item
                    break
                }
            }
            if (matchConfig != null) {
                customActiveData = matchConfig
                // Success stores needActive but does not call markActivated here.
                TrackerApi.sp.edit().putBoolean("needActive", true).apply()
                BuyReporter.report(
                    result_source = "buy_sdk_match_success"
                )
            } else {
                val error_msg =
                    "(curAccountId=$accountId,abTestId=${accountIdMap.abTestId},filterId=${accountIdMap.filterId})"
                onMatchFailed(3, error_msg)
            }
        }
    }

    fun onMatchFailed(code: Int, errorMsg: String) {
        customActiveData = null
        "匹配失败，错误码（1：无账号ID；2：AB请求失败；3：账号ID不匹配（原因会上传当前用户账号ID和ABTestId）；4：广告行为时买量没返回；5：广告行为时1168AB没请求完毕；6：广告行为时，AB配置匹配中或匹配失败）：$code".logErrorAb()
        // markActivated returns true only for the first caller, so repeated failures are reported
        // once.
        if (markActivated()) {
            reportBuySdk(func = "1", matchActionData = "$code$errorMsg")
        }
    }

    fun customActiveKey(type: Int, action: Int): String? {
        // Example: type 2 with action 1 gives "key_custom_active_reward_click_time". A type
        // outside 1..5 or an action outside 1..2 gives null.
        val trigger = when (type) {
            1 -> "splash"
            2 -> "reward"
            3 -> "info"
            4 -> "fullscreen"
            5 -> "all"
            else -> null
        } ?: return null

        val actionName = when (action) {
            1 -> "click"
            2 -> "show"
            else -> null
        } ?: return null

        return "key_custom_active_${trigger}_${actionName}_time"
    }

    fun isAllReady(): Boolean {
        val abReady = ab1152Ready.get() && ab952Ready.get()
        val buyChannelReady = buyChannelReady.get()
        return buyChannelReady && abReady
    }

    fun isActivated(): Boolean {
        if (actived) {
            return true
        }
        // A stored false is not cached as final: the field stays false, and later calls read prefs
        // again.
        return TrackerApi.sp.getBoolean("actived", false).also { actived = it }
    }

    fun markActivated(): Boolean {
        if (isActivated()) {
            return false
        }
        // apply updates the in-memory prefs at once, so a following isActivated sees true even
        // before the disk write finishes.
        TrackerApi.sp.edit().putBoolean("actived", true).apply()

        SessionTracker.instance.reportJ1AfterMatch()
        return true
    }

    fun getCustomActiveCount(type: Int, action: Int): Int {
        // An unknown type or action yields 0, and in that case the setter below writes nothing.
        return customActiveKey(type, action)?.let { key ->
            TrackerApi.sp.getInt(key, 0)
        } ?: 0
    }

    fun setCustomActiveCount(type: Int, action: Int, count: Int) {
        customActiveKey(type, action)?.let { key ->
            TrackerApi.sp.edit().putInt(key, count).apply()
        }
    }

    fun reportBuySdk(
        func: String,
        actionCode: String = "-1",
        errorCode: String = "-1",
        time: String = "",
        extendData: String? = "",
        matchActionData: String? = ""
    ) {
        BuyReporter.report(
            buy_spi = func,
            result_source = "buy_sdk",
            error_code = actionCode,
            error_msg = time,
            time = errorCode,
            extend_data = extendData,
            user_tag = matchActionData
        )
    }

    fun reportBuyInfo(userTag: String) {
        BuyReporter.report(
            result_source = "buy_sdk_info",
            user_tag = userTag
        )
    }
}
