/*
 * Declares the server calls the data layer can make: sign-in and registration, password and
 * profile changes, device registration, vendors, categories, products and reviews, orders and
 * shipping prices, saved addresses, and the province, district and ward lists. Each request
 * returns an RxJava stream of a BaseHttpResponse wrapper. In RetrofitHelper, which forwards each
 * one to Retrofit, nothing is sent until a subscriber arrives.
 */
package com.obmeren.vietsens.model.http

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
import com.obmeren.vietsens.model.http.response.BaseHttpResponse
import com.obmeren.vietsens.model.http.response.BaseResponseList
import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * The server calls DataManager forwards; clearClient makes later calls use the stored profile's
 * current token.
 */
interface HttpHelper {
    fun loginWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    fun registerWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    fun loginWithGoogle(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    fun loginWithFacebook(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    fun loginWithQgCode(body: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    /**
     * The data is typed Boolean? because the response may carry no value, so callers must handle
     * null as well as true and false.
     */
    fun checkPhone(body: Map<String, Any>): Flowable<BaseHttpResponse<Boolean?>>

    fun forgotPassword(body: Map<String, Any>): Flowable<BaseHttpResponse<ForgotPassword>>

    /**
     * The only call here that takes a token as an argument, alongside its body.
     */
    fun changePassword(body: Map<String, Any>, token: String): Flowable<BaseHttpResponse<Profile>>

    fun changeProfile(parts: Map<String, RequestBody>): Flowable<BaseHttpResponse<Profile>>

    /**
     * The only Observable here; every other call returns Flowable. BackgroundResponse subscribes
     * to it on the io scheduler and only logs the outcome.
     */
    fun updateDeviceInfo(body: Map<String, Any>): Observable<BaseHttpResponse<Any>>

    fun getVendors(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Vendor>>>

    fun getVendor(vendorId: String): Flowable<BaseHttpResponse<Vendor>>

    fun getCategoris(): Flowable<BaseHttpResponse<List<Category>>>

    fun getProduct(productId: String): Flowable<BaseHttpResponse<Product>>

    /**
     * Products arrive inside a BaseResponseList, as reviews do, while getVendors and getOrders
     * return a bare List.
     */
    fun getProducts(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<Product>>>

    fun scan(query: Map<String, Any>): Flowable<BaseHttpResponse<Product>>

    fun reviewProduct(body: Map<String, Any>): Flowable<BaseHttpResponse<UserReview>>

    fun productReviews(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<UserReview>>>

    fun order(body: Map<String, Any>): Flowable<BaseHttpResponse<Any>>

    fun orderCancel(body: Map<String, Any>): Flowable<BaseHttpResponse<Order>>

    fun getOrders(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Order>>>

    fun getOrderDetail(orderId: String): Flowable<BaseHttpResponse<Order>>

    fun getShipPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<ShipPriceOrder>>

    /**
     * Unlike getShipPrice, which yields a ShipPriceOrder, this returns a bare Int.
     */
    fun getShippingPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<Int>>

    fun getAddress(): Flowable<BaseHttpResponse<List<Administrative>>>

    fun getAddressDefault(): Flowable<BaseHttpResponse<Administrative>>

    fun setAddressDefault(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>>

    fun addAddress(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>>

    fun getProvinces(): Flowable<BaseHttpResponse<List<ItemAddress>>>

    fun getDistricts(provinceId: String): Flowable<BaseHttpResponse<List<ItemAddress>>>

    fun getWards(districtId: String): Flowable<BaseHttpResponse<List<ItemAddress>>>

    /**
     * In RetrofitHelper this builds a new client and service for later calls. Streams obtained
     * before the call keep the old one.
     */
    fun clearClient()
}
