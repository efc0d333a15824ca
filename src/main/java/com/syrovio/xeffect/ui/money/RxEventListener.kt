/*
 * register subscribes to the bus for the given event class and delivers each event on the main
 * thread to every handler whose code matches. It disposes the subscription when the owner is
 * destroyed. Handlers are read at delivery time, so subscribe works before or after register, and
 * duplicate codes all run in the order they were added.
 */
package com.syrovio.xeffect.ui.money

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.cool.libcoolmoney.event.RewardConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import lib.base.core.bus.RxBus

/**
 * Passes the RewardConfig events of the bus to the handler of their code, while the owner lives.
 */
class RxEventListener(private val clazz: Class<RewardConfig>, private val bus: RxBus) {
    private val handlers = mutableListOf<Pair<Int, (RewardConfig) -> Unit>>()
    private var disposable: Disposable? = null

    fun register(owner: LifecycleOwner) {
        disposable = bus.toObservable(clazz)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                handlers.filter { it.first == event.code }.forEach { it.second(event) }
            }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable?.dispose()
            }
        })
    }

    fun subscribe(code: Int, handler: (RewardConfig) -> Unit) {
        handlers += code to handler
    }
}
