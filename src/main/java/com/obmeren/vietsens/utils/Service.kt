/*
 * Service is an in-process message bus: publish wraps a key and value in a BusMessage and pushes
 * it into one shared subject. subscribe and subscribeList each build a chain that moves to a new
 * thread, filters by key and type, then delivers on the given scheduler. Every subscription's
 * disposable goes into the shared CompositeDisposable, so unSubscribe ends them all while
 * unSubscribeDisposable ends one.
 */
package com.obmeren.vietsens.utils

import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A PublishSubject replays nothing, so only messages published after a subscription starts reach
 * it; toSerialized lets publish be called from several threads.
 */
class Service(val subject: Subject<Any>? = PublishSubject.create<Any>().toSerialized()) {

    var disposables: CompositeDisposable? = CompositeDisposable()


    /**
     * A message passes only if its key matches ignoring case and its value is a non-null E; with
     * the default key, only messages published under an empty key arrive.
     */
    inline fun <reified E> subscribe(key: String = "", consumer: Consumer<E>?, scheduler: Scheduler = AndroidSchedulers.mainThread()): Disposable? {
        // onSubscribe runs synchronously inside subscribe, so this is set before the return unless
        // subject is null.
        var disposable: Disposable? = null
        this.subject
                ?.observeOn(Schedulers.newThread())
                ?.filter { t -> t is BusMessage<*> && t.key.equals(key, ignoreCase = true) && t.value is E }
                ?.map { t -> (t as? BusMessage<*>)?.value as E }
                ?.observeOn(scheduler)
                ?.subscribe(object : Observer<E> {
                    // Completion clears the whole shared composite, ending every other
                    // subscription on this Service too.
                    override fun onComplete() {
                        disposables?.clear()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        this@Service.disposables?.add(d)
                    }

                    override fun onNext(t: E) {
                        consumer?.accept(t)
                    }

                    // The consumer gets null on error, and the subscription ends there.
                    override fun onError(e: Throwable) {
                        consumer?.accept(null)
                    }
                })
        return disposable
    }

    /**
     * A message passes if its value is a list whose items are all E or null; an empty list passes.
     */
    inline fun <reified E> subscribeList(key: String = "", consumer: Consumer<List<E>?>?, scheduler: Scheduler = AndroidSchedulers.mainThread()): Disposable? {
        var disposable: Disposable? = null
        this.subject
                ?.observeOn(Schedulers.newThread())
                ?.filter { t ->
                    t is BusMessage<*> && t.key.equals(key, ignoreCase = true) && (t.value is List<*> &&
                            t.value.all { it is E? })

                }
                // a list whose items are not all of type E is passed on as null
                ?.map<List<E>> { t -> ((t as BusMessage<*>).value as List<*>?)?.takeIf { list -> list.all { it is E? } } as List<E>? }
                ?.observeOn(scheduler)
                ?.subscribe(object : Observer<List<E>> {
                    override fun onComplete() {
                        disposables?.clear()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        this@Service.disposables?.add(d)
                    }

                    override fun onNext(t: List<E>) {
                        consumer?.accept(t)
                    }

                    override fun onError(e: Throwable) {
                        consumer?.accept(null)
                    }
                })
        return disposable
    }

    /**
     * Keys compare ignoring case, so publish("Cart", list) reaches subscribeList<Item>("cart", …).
     */
    fun <E> publish(key: String, value: E) {
        subject?.onNext(BusMessage<E>(key, value))
    }

    /**
     * CompositeDisposable.remove also disposes the subscription; a disposable not in the composite
     * is ignored.
     */
    fun unSubscribeDisposable(disposable: Disposable?) {
        if (disposable != null) {
            disposables?.remove(disposable)
        }
    }

    /**
     * clear disposes all subscriptions but leaves the composite usable for new ones.
     */
    fun unSubscribe() {
        disposables?.clear()
    }

}
