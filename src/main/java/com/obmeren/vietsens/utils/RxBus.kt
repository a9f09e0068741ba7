/*
 * Keeps one app-wide registry of Service objects keyed by string, plus a single unkeyed Service
 * returned by normal(). get builds the Service for a key on its first request, with the subject
 * picked by BusType; later calls return that same instance. release calls unSubscribe on entries
 * and removes them, so the next get for that key builds a fresh Service.
 */
package com.obmeren.vietsens.utils

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject

import java.util.HashMap

object RxBus {
    private var publish: Service? = Service()
    private val map: MutableMap<String, Service> = HashMap()

    /**
     * publish is a nullable var, so this getter rebuilds it whenever it is null before handing it
     * out.
     */
    private val pub: Service?
        private get() {
            if (publish == null) {
                publish = Service()
            }
            return publish
        }

    /**
     * busType only matters the first time a key is seen: get("a") followed by get("a",
     * BusType.Replay) still returns the Default-built Service.
     */
    operator fun get(key: String, busType: BusType = BusType.Default): Service? {
        if (!map.containsKey(key)) {
            map.put(
                key,
                when (busType) {
                    // A BehaviorSubject gives new subscribers the latest value and a ReplaySubject
                    // gives them every past value; toSerialized makes calls from several threads
                    // arrive one at a time.
                    BusType.Behavior -> Service(BehaviorSubject.create<Any>().toSerialized())
                    BusType.Replay -> Service(ReplaySubject.create<Any>().toSerialized())
                    else -> Service()
                }
            )
        }
        return map[key]
    }

    fun normal(): Service? {
        return pub
    }

    fun release(key: String) {
        if (map.containsKey(key)) {
            val bus = map[key]
            bus?.unSubscribe()
            map.remove(key)
        }
    }

    fun release() {
        for (bus in map.values) {
            bus.unSubscribe()
        }
        // The map is cleared after the loop because removing entries while iterating over values
        // would throw.
        map.clear()
    }
}
