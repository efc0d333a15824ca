/*
 * Process-wide event bus over one serialized PublishSubject: post may be called from any thread,
 * toObservable filters by class, and subscribers see only events posted after they subscribe.
 */
package lib.base.core.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    fun <T> toObservable(clazz: Class<T>): Observable<T> = subject.ofType(clazz)

    companion object {
        private val bus = RxBus()

        @JvmStatic
        fun get(): RxBus = bus
    }
}
