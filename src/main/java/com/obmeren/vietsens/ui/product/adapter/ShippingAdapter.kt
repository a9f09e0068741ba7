/*
 * Passes each ShipmentProduct to the ShipmentProductView in its row and leaves all of the binding
 * to that view's setData.
 */
package com.obmeren.vietsens.ui.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.ShipmentProduct
import com.obmeren.vietsens.ui.product.view.ShipmentProductView

class ShippingAdapter(layoutRes: Int, data: List<ShipmentProduct>?) : BaseQuickAdapter<ShipmentProduct, BaseViewHolder>(layoutRes, data) {

    override fun convert(helper: BaseViewHolder, item: ShipmentProduct) {
        helper.getView<ShipmentProductView>(R.id.shipment_view).setData(item)
    }
}
