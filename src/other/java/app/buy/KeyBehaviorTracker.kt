/*
 * Keeps persistent state for key-behavior tracking in TrackerApi.sp: counters per ad type and
 * action, match flags and match details. Thresholds come from the AB item in behaviorConfig, and
 * checkLimit compares a current value against them. Failures are logged and sent to BuyReporter.
 */
package app.buy

import app.buy.AdConstants.KeyGroup
import app.buy.abtest.AbTestItem
import app.buy.abtest.AbTestManager
import app.buy.report.BuyReporter

object KeyBehaviorTracker {
    private const val KEY_TRACKER_HAS_TRACK = "tracker_key_behavior_has_track"
    private const val KEY_TRACKER_MATCH_ACTION = "tracker_key_behavior_match_action_data"
    private const val KEY_TRACKER_MATCH_AD_ACTION = "tracker_key_behavior_match_ad_action"
    private const val KEY_TRACKER_MATCH_EXT_CONDITION = "tracker_key_behavior_match_ext_condition"
    private const val KEY_TRACKER_MATCH_EXT_WORD = "tracker_key_behavior_match_ext_word"
    /**
     * Four groups of AB key names for ad rules: one unsuffixed, then suffixes _1 to _3, all in the
     * same KeyGroup layout as the activation keys.
     */
    val adKeyGroups = arrayListOf(
        KeyGroup(
            "ad_type_sw",
            "ad_type",
            "ad_action",
            "ad_time",
            "ad_value"
        ),
        KeyGroup(
            "ad_type_1_sw",
            "ad_type_1",
            "ad_action_1",
            "ad_time_1",
            "ad_value_1"
        ),
        KeyGroup(
            "ad_type_2_sw",
            "ad_type_2",
            "ad_action_2",
            "ad_time_2",
            "ad_value_2"
        ),
        KeyGroup(
            "ad_type_3_sw",
            "ad_type_3",
            "ad_action_3",
            "ad_time_3",
            "ad_value_3"
        )
    )

    /**
     * The AB item whose values checkLimit reads as thresholds.
     */
    var behaviorConfig: AbTestItem? = null

    var behaviorInitialized = false

    fun hasBehaviorTracked(): Boolean {
        return TrackerApi.sp.getBoolean(KEY_TRACKER_HAS_TRACK, false)
    }

    fun isMatchAdAction(): Boolean {
        return TrackerApi.sp.getBoolean(KEY_TRACKER_MATCH_AD_ACTION, false)
    }

    fun buildTrackerKey(type: Int, action: Int): String? {
        // Example: type 4 with action 2 gives "tracker_key_fullscreen_show_time". Any other type
        // or action gives null.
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

        return "tracker_key_${trigger}_${actionName}_time"
    }

    fun setMatchActionData(time: String) {
        TrackerApi.sp.edit().putString(KEY_TRACKER_MATCH_ACTION, time).apply()
    }

    fun setMatchExtCondition(condition: Int) {
        TrackerApi.sp.edit().putInt(KEY_TRACKER_MATCH_EXT_CONDITION, condition).apply()
    }

    fun setMatchExtWord(word: Boolean) {
        TrackerApi.sp.edit().putBoolean(KEY_TRACKER_MATCH_EXT_WORD, word).apply()
    }

    fun getTrackerCount(type: Int, action: Int): Int {
        // A null key means an unknown type or action, so the count reads as 0 and setTrackerCount
        // ignores the write.
        val key = buildTrackerKey(type, action) ?: return 0
        return TrackerApi.sp.getInt(key, 0)
    }

    fun setTrackerCount(type: Int, action: Int, count: Int) {
        val key = buildTrackerKey(type, action) ?: return
        TrackerApi.sp.edit().putInt(key, count).apply()
    }

    fun checkLimit(key: String, curValue: Float): Boolean? {
        val abValue = AbTestManager.getFloat(behaviorConfig, key)
        // Returns null when getFloat gives no threshold, so callers can tell "no rule" apart from
        // "failed".
        abValue ?: return null
        // The check is inclusive: with abValue 3.0, a curValue of 3.0 passes and 2.5 fails.
        val passed = curValue >= abValue
        "$key 限制检查: abValue = $abValue, curValue = $curValue, 是否满足：$passed".logKeyAction()
        return passed
    }

    fun reportKeyActionFailure(reasonCode: Int, extraData: String?) {
        "上传关键行为失败原因：reasonCode = $reasonCode".logErrorKeyAction()
        // The reason code is sent as text, and extraData may be null.
        BuyReporter.report(
            result_source = "keyaction_info",
            error_code = reasonCode.toString(),
            user_tag = extraData
        )
    }
}
