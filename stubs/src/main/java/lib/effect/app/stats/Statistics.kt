// Stand-in for the analytics upload service: every event is only written to the log.
package lib.effect.app.stats

import android.util.Log

object Statistics {
    fun logEvent(event: String) {
        Log.d("Statistics", "logEvent $event")
    }

    fun logEventValue(event: String, value: Int) {
        Log.d("Statistics", "logEventValue $event $value")
    }
}
