/*
 * Runs a block once, off the calling thread, by emitting one item and observing it on an RxJava
 * scheduler through ObserverOnce, which disposes after that item.
 */
package com.app.core.thread

import com.app.core.rx.ObserverOnce
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun runInBackground(init: () -> Unit){
    Observable.just("")
        .observeOn(Schedulers.newThread())
        .subscribe(ObserverOnce<String>{init()})
}
/**
 * The timer waits delay milliseconds first, then hands off to a new thread.
 */
fun runInBackground(init: () -> Unit,delay: Long){
    Observable.timer(delay, TimeUnit.MILLISECONDS)
        .observeOn(Schedulers.newThread())
        .subscribe(ObserverOnce<Long>{init()})
}
/**
 * Schedulers.single() has one shared thread, so these blocks run one after another.
 */
fun runInSingleBackground(init: () -> Unit){
    Observable.just("")
        .observeOn(Schedulers.single())
        .subscribe(ObserverOnce<String>{init()})
}
fun runInIoBackground(init: () -> Unit){
    Observable.just("")
        .observeOn(Schedulers.io())
        .subscribe(ObserverOnce<String>{init()})
}
