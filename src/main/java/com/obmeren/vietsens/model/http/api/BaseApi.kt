/*
 * Declares the server endpoints as a Retrofit interface: Retrofit builds the implementation from
 * the annotations, and each call returns an RxJava stream that emits the decoded response. POST
 * methods send their Map as the request body through the configured converter. GET methods either
 * expand a QueryMap into query parameters or fill a path placeholder. Every result is wrapped in
 * BaseHttpResponse, and paged listings are wrapped again in BaseResponseList, which carries a
 * total and the rows. changePassword is the only method that takes a header argument, so the
 * interface adds no credentials to any other request.
 */
package com.obmeren.vietsens.model.http.api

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * the Base of Api
 */
@JvmSuppressWildcards
interface BaseApi {

    companion object {
        /**
         * Base URL for every relative path below. The trailing slash matters: Retrofit resolves a
         * path such as "user/register" against it to give ".../api/user/register", and without the
         * slash the last segment "api" would be replaced.
         */
        val HOST = "https://api.shop-backend.example/api/"
    }

    @POST("user/register")
    fun registerWithPhone(@Body params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    @POST("user/loginWithPhone")
    fun loginWithPhone(@Body params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    @POST("user/loginWithGoogle")
    fun loginWithGoogle(@Body params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    @POST("user/loginWithFacebook")
    fun loginWithFacebook(@Body params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    @POST("user/checkPhone")
    fun checkPhone(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Boolean>>

    /**
     * The token is sent unchanged as the value of the authorization header, so any prefix the
     * server expects must already be part of it.
     */
    @POST("user/changePassword")
    fun changePassword(@Body body: Map<String, Any>,
                       @Header("authorization") token: String): Flowable<BaseHttpResponse<Profile>>

    @POST("user/forgotPassword")
    fun forgotPassword(@Body body: Map<String, Any>) : Flowable<BaseHttpResponse<ForgotPassword>>

    @Multipart
    @POST("user/updateProfile")
    fun changeProfile(@PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>): Flowable<BaseHttpResponse<Profile>>

    @POST("user/loginWithQgCode")
    fun loginWithQgCode(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Profile>>

    /**
     * Unlike the other calls, this one returns an Observable, and its response data is left
     * untyped as Any.
     */
    @POST("user/updateDeviceInfo")
    fun updateDeviceInfo(@Body body: Map<String, Any>): Observable<BaseHttpResponse<Any>>

    @POST("order")
    fun order(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Any>>


    @POST("order/customer_cancel")
    fun orderCancel(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Order>>


    /**
     * Returns a plain list with no total, unlike the paged product and review listings.
     */
    @GET("order")
    fun getOrders(@QueryMap query: Map<String, Any>): Flowable<BaseHttpResponse<List<Order>>>

    /**
     * Retrofit substitutes orderId into the path and URL-encodes it by default.
     */
    @GET("order/{orderId}")
    fun getOrderDetail(@Path("orderId")orderId:String): Flowable<BaseHttpResponse<Order>>

    /**
     * The query map carries the filter and paging parameters, and the response gives the total
     * count beside the current page of rows.
     */
    @GET("public/products")
    fun getProducts(@QueryMap query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<Product>>>

    @GET("public/product/{productId}")
    fun getProduct(@Path("productId")productId:String): Flowable<BaseHttpResponse<Product>>


    @GET("public/scan")
    fun scan(@QueryMap query: Map<String, Any>): Flowable<BaseHttpResponse<Product>>
    @GET("public/vendors")
    fun getVendors(@QueryMap query: Map<String, Any>): Flowable<BaseHttpResponse<List<Vendor>>>

    @GET("public/vendor/{vendorId}")
    fun getVendor(@Path("vendorId")vendorId:String): Flowable<BaseHttpResponse<Vendor>>

    /**
     * The four address calls share the Administrative type, and the two POST calls return the
     * address they affected.
     */
    @GET("user/addresses")
    fun getAddress(): Flowable<BaseHttpResponse<List<Administrative>>>

    @GET("user/addressDefault")
    fun getAddressDefault(): Flowable<BaseHttpResponse<Administrative>>

    @POST("user/setAddressDefault")
    fun setAddressDefault(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>>

    @POST("user/addAddress")
    fun addAddress(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>>

    /**
     * This method and getShipPrice post to the same path and differ only in how the response data
     * is decoded: a bare Int here and a ShipPriceOrder there. The server's data must match the
     * shape of whichever method is called.
     */
    @POST("viettelpost/getPrice")
    fun getShippingPrice(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<Int>>

    @POST("viettelpost/getPrice")
    fun getShipPrice(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<ShipPriceOrder>>

    /**
     * The three lookups form a hierarchy through their path parameters: districts take a province
     * id, and wards take a district id.
     */
    @GET("viettelpost/provinces")
    fun getProvinces(): Flowable<BaseHttpResponse<List<ItemAddress>>>

    @GET("viettelpost/districts/{provinceId}")
    fun getDistricts(@Path("provinceId")provinceId:String): Flowable<BaseHttpResponse<List<ItemAddress>>>

    @GET("viettelpost/listWards/{districtId}")
    fun getWards(@Path("districtId")districtId:String): Flowable<BaseHttpResponse<List<ItemAddress>>>

    /**
     * Reviews come back paged in the same wrapper as products.
     */
    @GET("public/product/getReviews")
    fun productReviews(@QueryMap query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<UserReview>>>

    @GET("public/product/categories")
    fun getCategoris(): Flowable<BaseHttpResponse<List<Category>>>

    @POST("user/product/review")
    fun reviewProduct(@Body body: Map<String, Any>): Flowable<BaseHttpResponse<UserReview>>
}
