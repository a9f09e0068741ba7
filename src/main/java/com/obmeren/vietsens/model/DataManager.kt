/*
 * Gives the app one entry point for network calls, saved preferences and the local Room database,
 * forwarding every call unchanged to one backing helper of each kind. getInstance must run before
 * any other member is used, because it is what creates the three helpers held in companion fields.
 * Nearly every member dereferences its helper with !!, so it throws NullPointerException if called
 * before getInstance. Server calls come back as RxJava streams from the HTTP helper, cart and user
 * rows come from the Room helper, and the signed-in profile goes through preferences.
 */
package com.obmeren.vietsens.model

import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.model.bean.Category
import com.obmeren.vietsens.model.bean.ForgotPassword
import com.obmeren.vietsens.model.bean.ItemAddress
import com.obmeren.vietsens.model.bean.Order
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.model.bean.ShipPriceOrder
import com.obmeren.vietsens.model.bean.User
import com.obmeren.vietsens.model.bean.UserReview
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.model.db.AppDbHelper
import com.obmeren.vietsens.model.db.RoomDbHelper
import com.obmeren.vietsens.model.http.HttpHelper
import com.obmeren.vietsens.model.http.RetrofitHelper
import com.obmeren.vietsens.model.http.response.BaseHttpResponse
import com.obmeren.vietsens.model.http.response.BaseResponseList
import com.obmeren.vietsens.model.prefs.ImplPreferencesHelper
import com.obmeren.vietsens.model.prefs.PreferencesHelper
import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * Implements all three helper interfaces and keeps no per-instance state, so any DataManager
 * object forwards to the same companion-held helpers.
 */
class DataManager : HttpHelper,PreferencesHelper,RoomDbHelper {

    companion object {
        /**
         * Stays null until the first getInstance call; later calls return this same object.
         */
        private var mInstance: DataManager? = null
        /**
         * The helper fields are written only together with mInstance, so all four are either all
         * null or all set.
         */
        private var mHttpHelper: HttpHelper? = null
        private var mPreferencesHelper: PreferencesHelper? = null
        private var mRoomDbHelper: RoomDbHelper? = null

        // Creates the singleton together with its helpers on first use
        fun getInstance(): DataManager {
            // Only the first call builds the helpers; for example, a second call sees mInstance
            // non-null and returns it without creating new Retrofit, Room or preferences helpers.
            if (mInstance == null) {
                mInstance = DataManager()
                mPreferencesHelper = ImplPreferencesHelper()
                mHttpHelper = RetrofitHelper()
                mRoomDbHelper = AppDbHelper()
            }
            // By this point mInstance has been set, either in the branch above or by an earlier
            // call, so the !! does not throw here.
            return mInstance!!
        }
    }

    override fun loginWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.loginWithPhone(params)
    }

    override fun registerWithPhone(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.registerWithPhone(params)
    }

    /**
     * A null profile is forwarded as is; what the preferences helper does with null is decided
     * there.
     */
    override fun setProfile(profile: Profile?) {
        mPreferencesHelper!!.setProfile(profile)
    }

    /**
     * Uses ?. rather than !!, so it returns null instead of throwing when the preferences helper
     * has not been created yet.
     */
    override fun getProfile(): Profile? {
        return mPreferencesHelper?.getProfile()
    }

    /**
     * The getter runs on every access and returns whatever stream the Room helper gives for that
     * access.
     */
    override val allUsers: Flowable<List<User>>
        get() = mRoomDbHelper!!.allUsers

    override fun insertUser(user: User): Flowable<Boolean> {
        return mRoomDbHelper!!.insertUser(user)
    }

    override fun loginWithGoogle(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.loginWithGoogle(params)
    }

    override fun loginWithFacebook(params: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.loginWithFacebook(params)
    }

    override fun getVendors(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Vendor>>> {
        return mHttpHelper!!.getVendors(query)
    }

    override fun getCategoris(): Flowable<BaseHttpResponse<List<Category>>> {
        return mHttpHelper!!.getCategoris()
    }

    override fun reviewProduct(body: Map<String, Any>): Flowable<BaseHttpResponse<UserReview>> {
        return mHttpHelper!!.reviewProduct(body)
    }

    override fun getProduct(productId: String): Flowable<BaseHttpResponse<Product>> {
        return mHttpHelper!!.getProduct(productId)
    }

    override fun getProducts(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<Product>>> {
        return mHttpHelper!!.getProducts(query)
    }

    override fun productReviews(query: Map<String, Any>): Flowable<BaseHttpResponse<BaseResponseList<UserReview>>> {
        return mHttpHelper!!.productReviews(query)
    }

    override fun scan(query: Map<String, Any>): Flowable<BaseHttpResponse<Product>> {
        return mHttpHelper!!.scan(query)
    }

    override fun orderCancel(body: Map<String, Any>): Flowable<BaseHttpResponse<Order>> {
        return mHttpHelper!!.orderCancel(body)
    }

    /**
     * Returns an Observable, while the other server calls in this class return Flowable, so
     * callers need the Observable operators here.
     */
    override fun updateDeviceInfo(body: Map<String, Any>): Observable<BaseHttpResponse<Any>> {
        return mHttpHelper!!.updateDeviceInfo(body)
    }

    override fun getOrderDetail(orderId: String): Flowable<BaseHttpResponse<Order>> {
        return mHttpHelper!!.getOrderDetail(orderId)
    }

    override fun getOrders(query: Map<String, Any>): Flowable<BaseHttpResponse<List<Order>>> {
        return mHttpHelper!!.getOrders(query)
    }

    override fun order(body: Map<String, Any>): Flowable<BaseHttpResponse<Any>> {
        return mHttpHelper!!.order(body)
    }

    override fun getShipPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<ShipPriceOrder>> {
        return mHttpHelper!!.getShipPrice(body)
    }

    /**
     * Cart rows live in the local Room database, not on the server; each operation reports its
     * outcome through a Flowable<Boolean> from the Room helper.
     */
    override fun delete(product: CartProduct): Flowable<Boolean> {
        return mRoomDbHelper!!.delete(product)
    }

    override fun insert(product: CartProduct): Flowable<Boolean> {
        return mRoomDbHelper!!.insert(product)
    }

    override fun getAll(): Flowable<List<CartProduct>> {
        return mRoomDbHelper!!.getAll()
    }

    override fun getProductById(id: String): Flowable<CartProduct> {
        return mRoomDbHelper!!.getProductById(id)
    }


    /**
     * The cart count comes from the Room helper as a stream, without a query being built here.
     */
    override fun getCount(): Flowable<Int> {
        return mRoomDbHelper!!.getCount()
    }

    /**
     * The address methods send the request map or id to the HTTP helper unchanged and return its
     * Administrative results.
     */
    override fun setAddressDefault(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>> {
        return mHttpHelper!!.setAddressDefault(body)
    }

    override fun getAddressDefault(): Flowable<BaseHttpResponse<Administrative>> {
        return mHttpHelper!!.getAddressDefault()
    }

    override fun getAddress(): Flowable<BaseHttpResponse<List<Administrative>>> {
        return mHttpHelper!!.getAddress()
    }

    override fun addAddress(body: Map<String, Any>): Flowable<BaseHttpResponse<Administrative>> {
        return mHttpHelper!!.addAddress(body)
    }

    override fun getProvinces(): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mHttpHelper!!.getProvinces()
    }

    /**
     * Takes a province id and getWards takes a district id; both are passed through without
     * checks, so an empty id reaches the HTTP helper as is.
     */
    override fun getDistricts(provinceId: String): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mHttpHelper!!.getDistricts(provinceId)
    }

    override fun getWards(districtId: String): Flowable<BaseHttpResponse<List<ItemAddress>>> {
        return mHttpHelper!!.getWards(districtId)
    }

    override fun getShippingPrice(body: Map<String, Any>): Flowable<BaseHttpResponse<Int>> {
        return mHttpHelper!!.getShippingPrice(body)
    }

    override fun loginWithQgCode(body: Map<String, Any>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.loginWithQgCode(body)
    }

    override fun forgotPassword(body: Map<String, Any>): Flowable<BaseHttpResponse<ForgotPassword>> {
        return mHttpHelper!!.forgotPassword(body)
    }

    override fun checkPhone(body: Map<String, Any>): Flowable<BaseHttpResponse<Boolean?>> {
        return mHttpHelper!!.checkPhone(body)
    }

    /**
     * The token travels as its own argument beside the body map and is handed on separately to the
     * HTTP helper.
     */
    override fun changePassword(body: Map<String, Any>,token:String): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.changePassword(body,token)
    }

    /**
     * Takes a map of multipart RequestBody parts instead of a plain value map, so callers must
     * build the parts beforehand.
     */
    override fun changeProfile(parts: Map<String, RequestBody>): Flowable<BaseHttpResponse<Profile>> {
        return mHttpHelper!!.changeProfile(parts)
    }

    /**
     * Returns Unit; the return only forwards the helper's Unit result.
     */
    override fun clearClient() {
        return mHttpHelper!!.clearClient()
    }

    override fun getVendor(vendorId: String): Flowable<BaseHttpResponse<Vendor>> {
        return mHttpHelper!!.getVendor(vendorId)
    }
    /**
     * Empties every cart row through the Room helper, with the outcome reported as a Boolean
     * stream.
     */
    override fun deleteAllCart(): Flowable<Boolean> {
        return mRoomDbHelper!!.deleteAllCart()
    }
}
