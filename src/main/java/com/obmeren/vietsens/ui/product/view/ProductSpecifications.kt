/*
 * Shows a product's specifications as a striped two-column table. setSpecifications uses
 * parseSpecification to turn the Specifications bean's parallel key and value lists into
 * Specification rows. It hands those rows to SpecificationAdapter, which fills in a name and a
 * value for each row and alternates the row background.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Specifications

class ProductSpecifications : ConstraintLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_product_specifications, this)
    }

    /**
     * Each call installs a new layout manager and adapter, replacing any rows shown before.
     */
    fun setSpecifications(specifications: Specifications) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter =
            SpecificationAdapter(
                R.layout.item_product_item_specification,
                parseSpecification(specifications)
            )
        recyclerView.adapter = adapter
    }

    /**
     * Pairs keys and values by index: keys Color and Size with values Red and M give the rows
     * Color/Red and Size/M. The key count sets the row count, so null keys throw, and a values
     * list that is null or shorter than keys throws once the loop reaches past it.
     */
    private fun parseSpecification(sp: Specifications): ArrayList<Specification> {
        val specifications = arrayListOf<Specification>()
        val size = sp.keys!!.size
        for (i in 0 until size) {
            val key = sp.keys[i]
            val value = sp.values!![i]
            // The constructor takes the value first and the name second.
            specifications.add(Specification(value, key))
        }
        return specifications
    }

    data class Specification(val value: String?, val name: String?)

    class SpecificationAdapter(layoutResId: Int, data: ArrayList<Specification>) :
        BaseQuickAdapter<Specification, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: Specification?) {
            val linearLayout = helper.getView<LinearLayout>(R.id.root_view)
            // Odd positions get the grey background and even positions white, so row 0 is white,
            // row 1 grey and row 2 white.
            if (helper.adapterPosition % 2 != 0) {
                linearLayout.setBackgroundColor(mContext.resources.getColor(R.color.grey_background))
            } else {
                linearLayout.setBackgroundColor(mContext.resources.getColor(R.color.white))
            }

            helper.setText(R.id.txt_name, item?.name)
            helper.setText(R.id.txt_value, item?.value)
        }
    }
}
