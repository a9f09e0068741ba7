/*
 * Contract between the add-address screen and its presenter. Provinces, districts by province id
 * and wards by district id each come back through the matching View setter. addAddress submits the
 * form body, and success() reports completion.
 */
package com.obmeren.vietsens.base.account

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView
import com.obmeren.vietsens.model.bean.ItemAddress
import java.util.HashMap

interface AddAddressContact {

    interface View : BaseView {

        fun setProvinces(provinces: List<ItemAddress>)

        fun setDistricts(districts: List<ItemAddress>)

        fun setWards(wards: List<ItemAddress>)

        fun success()
    }

    interface Presenter : BasePresenter<View> {

        fun getProvinces()

        fun getDistricts(provinceId: Int)

        fun getWards(districtId: Int)

        fun addAddress(body: HashMap<String, Any>)
    }

}
