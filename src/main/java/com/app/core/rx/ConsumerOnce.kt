/*
 * Observer that passes the first emitted item to action and then disposes its subscription;
 * completion and errors only dispose, without calling action.
 */
package com.app.core.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ConsumerOnce<T>(var action:(T?)->Unit) :Observer<T> {

    var disposable: Disposable? = null

    override fun onComplete() {
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: T) {
        action(t)
        disposable?.dispose()
    }

    override fun onError(e: Throwable) {
        disposable?.dispose()
    }
}
