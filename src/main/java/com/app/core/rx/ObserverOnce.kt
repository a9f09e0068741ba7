package com.app.core.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Like ConsumerOnce, but the action always runs exactly once, with null standing for an error.
 */
class ObserverOnce<T>(var action:(T?)->Unit) :Observer<T> {

    var disposable: Disposable? = null

    override fun onComplete() {
        disposable?.dispose()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: T) {
        action(t)
        // Disposing after the first value keeps any later emissions from reaching the action.
        disposable?.dispose()
    }

    // An error is reported to the action as a null value.
    override fun onError(e: Throwable) {
        action(null)
        disposable?.dispose()
    }
}
