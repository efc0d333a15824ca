// Stand-in for the analytics upload service: every event is only written to the log.
package app.core.main.tracking

import android.util.Log

object Analytics {
    @JvmField
    val instance: Analytics = this

    const val AGING = "1"
    const val FILTER = "2"
    const val YOUNG = "3"
    const val HAIR_STYLE = "5"
    const val BABY = "6"
    const val CARTOON = "7"
    const val ONE_BUTTON_CHANGE = "8"
    const val cutout = "9"
    const val ACTION_ERASE = "10"
    const val ACTION_INCALL = "11"

    fun init(a: String, b: String) {
        Log.d("Analytics", "init $a $b")
    }

    fun onMoreClick(type: Int) {
        Log.d("Analytics", "onMoreClick $type")
    }

    fun onShowMore(type: Int?) {
        Log.d("Analytics", "onShowMore $type")
    }

    fun log(event: String) {
        Log.d("Analytics", "log $event")
    }

    fun report(event: String) {
        Log.d("Analytics", "report $event")
    }

    fun logEnter(page: String) {
        Log.d("Analytics", "logEnter $page")
    }

    fun logClick(id: String, from: String) {
        Log.d("Analytics", "logClick $id $from")
    }

    fun track(event: String) {
        Log.d("Analytics", "track $event")
    }

    fun trackWithMapId(event: String, mapId: Int) {
        Log.d("Analytics", "trackWithMapId $event $mapId")
    }

    fun trackPage(page: String) {
        Log.d("Analytics", "trackPage $page")
    }

    fun trackClick(event: String, mapId: Int) {
        Log.d("Analytics", "trackClick $event $mapId")
    }

    fun trackEvent(event: String) {
        Log.d("Analytics", "trackEvent $event")
    }

    fun trackTypeClick(type: Int) {
        Log.d("Analytics", "trackTypeClick $type")
    }

    fun trackFunctionClick(id: String, from: String) {
        Log.d("Analytics", "trackFunctionClick $id $from")
    }

    fun trackUnlockClick(type: String, position: String) {
        Log.d("Analytics", "trackUnlockClick $type $position")
    }

    fun trackAwardShow(statisticId: String?) {
        Log.d("Analytics", "trackAwardShow $statisticId")
    }
}
