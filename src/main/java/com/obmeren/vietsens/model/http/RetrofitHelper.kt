/*
 * Implements HttpHelper by forwarding each call unchanged to a Retrofit-built BaseApi service.
 * createApi assembles the stack: an OkHttp client with a token interceptor and 30-second timeouts,
 * Gson with a fixed date pattern, and the RxJava2 call adapter that turns each method into a
 * stream. The service is held in mBaseApi, and clearClient swaps in a new one. Each forwarding
 * method reads the field when it is called, so a stream made before a swap keeps the old client.
 */
package com.obmeren.vietsens.model.http

import com.google.gson.GsonBuilder
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.bean.Category
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.model.bean.ItemAddress
import com.obmeren.vietsens.model.bean.Order
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.model.bean.ShipPriceOrder
import com.obmeren.vietsens.model.bean.UserReview
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.model.http.api.BaseApi
import com.obmeren.vietsens.model.http.response.BaseHttpResponse
import com.obmeren.vietsens.model.http.response.BaseResponseList
import com.obmeren.vietsens.model.prefs.ImplPreferencesHelper
import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * BaseApi over Retrofit. Each call carries the token of the profile stored when it is sent;
 * clearClient builds a new client.
 */
class RetrofitHelper : HttpHelper {

    companion object {
        /**
         * Java system property naming the backend base URL (ending in "/"); BaseApi.HOST otherwise.
         */
        const val API_URL_PROPERTY = "vietsens.api.url"
        /**
         * OkHttp matches header names regardless of case, so a request carrying "Authorization" is
         * also seen as having one.
         */
        private const val HEADER_AUTHORIZATION = "authorization"
        /**
         * Applied separately to connecting, reading and writing. A long transfer may therefore
         * take more than 30 seconds in total, as long as no single wait runs that long.
         */
        private const val TIMEOUT_SECONDS = 30L
    }

    /**
     * Built during construction, so making a RetrofitHelper reads the base URL property at once.
     * Only clearClient reassigns it.
     */
    private var mBaseApi: BaseApi = createApi()

    private fun createApi(): BaseApi {
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    // The profile is read again for every request, so a sign-in or sign-out
                    // changes the header on the next request without rebuilding the client.
                    val token = ImplPreferencesHelper().getProfile()?.token
                    // A call that passes its own authorization header (changePassword) keeps it.
                    if (token.isNullOrEmpty() || request.header(HEADER_AUTHORIZATION) != null) {
                        // Sent unchanged when there is no token (no profile, a null token or an
                        // empty one) or when the request already has its own header. For example,
                        // a token "abc" with no header gives "Bearer abc", while an empty token
                        // sends no header at all.
                        chain.proceed(request)
                    } else {
                        // header() replaces any existing value instead of adding one, so the
                        // request carries exactly one authorization value.
                        chain.proceed(request.newBuilder()
                                .header(HEADER_AUTHORIZATION, "Bearer $token")
                                .build())
                    }
                })
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()
        // Dates in JSON are parsed with this pattern in the device's default time zone. A date
        // string in any other form makes Gson fail to read that response.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        // Retrofit rejects a base URL that does not end in "/". The system property, when it is
        // set, replaces BaseApi.HOST.
        return Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY) ?: BaseApi.HOST)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(BaseApi::class.java)
    }

    /**
     * Not synchronized, so a call made on another thread at the same moment may still get the
     * previous service.
     */
    override fun clearClient() {
        mBaseApi = createApi()
    }

    override fun loginWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.loginWithPhone(params)
    }

    override fun registerWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.registerWithPhone(params)
    }

    override fun loginWithGoogle(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.loginWithGoogle(params)
    }

    override fun loginWithFacebook(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.loginWithFacebook(params)
    }

    override fun loginWithQgCode(body: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.loginWithQgCode(body)
    }

    /**
     * The cast changes only the static type. Generics are erased, so nothing is checked at
     * runtime.
     */
    override fun checkPhone(body: Map<String, Any>): Flowable<BaseHttpResponse<Boolean?>> {
        // Gson may leave data null, so callers see it as Boolean?.
        @Suppress("UNCHECKED_CAST")
        return mBaseApi.checkPhone(body) as Flowable<BaseHttpResponse<Boolean?>>
    }

    override fun forgotPassword(body: Map<String, Any>): Flowable<BaseHttpResponse<ForgotPassword>> {
        return mBaseApi.forgotPassword(body)
    }

    override fun changePassword(body: Map<String, Any>, token: String): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.changePassword(body, token)
    }

    override fun changeProfile(parts: Map<String, RequestBody>): Flowable<BaseHttpResponse<Profile>> {
        return mBaseApi.changeProfile(parts)
    }

    override fun updateDeviceInfo(body: Map<String, Any>): Observable<BaseHttpResponse<Any>> {
        return mBaseApi.updateDeviceInfo(body)
    }

    override fun getVendors(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Vendor>>> {
        return mBaseApi.getVendors(query)
    }

    override fun getVendor(vendorId: String): Flowable<BaseHttpResponse<Vendor>> {
        return mBaseApi.getVendor(vendorId)
    }

    override fun getCategoris(): Flowable<BaseHttpResponse<List<Category>>> {
        return mBaseApi.getCategoris()
    }

    override fun getProduct(productId: String): Flowable<BaseHttpResponse<Product>> {
        return mBaseApi.getProduct(productId)
    }

    override fun getProducts(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<Product>>> {
        return mBaseApi.getProducts(query)
    }

    override fun scan(query: Map<String, Any>): Flowable<BaseHttpResponse<Product>> {
        return mBaseApi.scan(query)
    }

    override fun reviewProduct(body: Map<String, Any>): Flowable<BaseHttpResponse<UserReview>> {
        return mBaseApi.reviewProduct(body)
    }

    override fun productReviews(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<UserReview>>> {
        return mBaseApi.productReviews(query)
    }

    override fun order(body: Map<String, Any>): Flowable<BaseHttpResponse<Any>> {
        return mBaseApi.order(body)
    }

    override fun orderCancel(body: Map<String, Any>): Flowable<BaseHttpResponse<Order>> {
        return mBaseApi.orderCancel(body)
    }

    override fun getOrders(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Order>>> {
        return mBaseApi.getOrders(query)
    }

    override fun getOrderDetail(orderId: String): Flowable<BaseHttpResponse<Order>> {
        return mBaseApi.getOrderDetail(orderId)
    }

    override fun getShipPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<ShipPriceOrder>> {
        return mBaseApi.getShipPrice(body)
    }

    override fun getShippingPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<Int>> {
        return mBaseApi.getShippingPrice(body)
    }

    override fun getAddress(): Flowable<BaseHttpResponse<List<Administrative>>> {
        return mBaseApi.getAddress()
    }

    override fun getAddressDefault(): Flowable<BaseHttpResponse<Administrative>> {
        return mBaseApi.getAddressDefault()
    }

    override fun setAddressDefault(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>> {
        return mBaseApi.setAddressDefault(body)
    }

    override fun addAddress(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>> {
        return mBaseApi.addAddress(body)
    }

    override fun getProvinces(): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mBaseApi.getProvinces()
    }

    override fun getDistricts(provinceId: String): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mBaseApi.getDistricts(provinceId)
    }

    override fun getWards(districtId: String): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mBaseApi.getWards(districtId)
    }
}
