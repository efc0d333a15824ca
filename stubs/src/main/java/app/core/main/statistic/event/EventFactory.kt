// Stand-in for the analytics upload service: a built event is only written to the log.
package app.core.main.statistic.event

import android.util.Log

object EventFactory {
    fun newBuilder() = Builder()

    class Builder {
        var operationCode: String? = null
        var position: String? = null

        fun build() = Event(operationCode, position)
    }

    class Event(val operationCode: String?, val position: String?) {
        fun upload() {
            Log.d("EventFactory", "upload $operationCode $position")
        }
    }
}
