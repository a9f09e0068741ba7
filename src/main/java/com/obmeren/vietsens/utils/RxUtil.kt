/*
 * Holds RxJava helpers to pass to compose on Flowables. One moves upstream work to the io
 * scheduler and delivers results on the Android main thread. The other unwraps a BaseHttpResponse
 * into its data, or into an ApiException carrying the response code. createData wraps a single
 * value as a Flowable that emits it once and then completes.
 */
package com.obmeren.vietsens.utils

import com.obmeren.vietsens.model.http.exception.ApiException
import com.obmeren.vietsens.model.http.response.BaseHttpResponse

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtil {
    /**
     * subscribeOn puts the upstream work, such as the request, on the io pool; observeOn delivers
     * items on the main thread so subscribers can touch the UI.
     */
    fun <T> rxSchedulerHelper(): FlowableTransformer<T, T> {    //compose简化线程
        return FlowableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> handleMyResult(): FlowableTransformer<BaseHttpResponse<T>, T> { //compose判断结果
        return FlowableTransformer { httpResponseFlowable ->
            httpResponseFlowable.flatMap { tMyHttpResponse ->
                if (tMyHttpResponse.code == 200) {
                    createData(tMyHttpResponse.data)
                } else if (tMyHttpResponse.code == 101 && tMyHttpResponse.data != null) {
                    createData(tMyHttpResponse.data)
                } else {
                    if (tMyHttpResponse.message != null)
                        // A missing message becomes an empty string, so the ApiException always
                        // carries a message and the response code.
                        Flowable.error<T>(ApiException(tMyHttpResponse.message!!, tMyHttpResponse.code))
                    else
                        Flowable.error(ApiException("", tMyHttpResponse.code))
                }
            }
        }
    }

    fun <T> createData(t: T): Flowable<T> { //生成FlowAble
        // Each subscription emits t once and then completes. An exception thrown by a downstream
        // onNext goes to onError instead of escaping create.
        return Flowable.create(FlowableOnSubscribe<T> { emitter ->
            try {
                emitter.onNext(t)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }
}
