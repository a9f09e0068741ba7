/*
 * Binds each Administrative address to a list row showing the name with phone and a
 * street-to-province line, and marks the default address with a filled radio icon. A tap clears
 * the default flag on every item in the adapter's list, sets it on the tapped item and redraws all
 * rows.
 */
package com.obmeren.vietsens.ui.account.adapter

import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Administrative

class AddressAdapter(layoutResId: Int, data: MutableList<Administrative>?) : BaseQuickAdapter<Administrative, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Administrative) {
        helper.setText(R.id.tvText1, item.full_name + " - " + item.phone_number)
                .setText(R.id.tvText2, "${item.street}, ${item.ward.name}, ${item.district.name}, ${item.province.name}")
        val ivRadioButton = helper.getView<ImageView>(R.id.ivRadioButton)
        // A null default counts as not default, because the check compares against true.
        if (item.default == true) {
            ivRadioButton.setImageResource(R.drawable.ic_radio_button_on)
        } else {
            ivRadioButton.setImageResource(R.drawable.ic_radio_off_24)
        }

        // Selecting a row makes it the only default address
        helper.getView<LinearLayout>(R.id.root_view).setOnClickListener {
            data.forEach { it.default = false }
            item.default = true
            notifyDataSetChanged()
        }
    }
}
