// Stand-in for the money service's campaign event bus: this build never emits a campaign event.
package lib.base.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class EventBus {
    val events: Observable<Int> = PublishSubject.create<Int>()

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
