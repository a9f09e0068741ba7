/*
 * Shows a horizontal strip of products. setProducts installs a new adapter and adds item spacing
 * once. It opens ProductDetailActivity for a tapped item and shows or hides a see-all link based
 * on the total count.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.product.adapter.ProductHorizontalAdapter
import com.obmeren.vietsens.utils.GridSpacingItemDecoration

class ProductVendorListProductOther : ConstraintLayout {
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
        LayoutInflater.from(context).inflate(R.layout.item_product_vendor_list_product_other, this)

    }

    fun setProducts(total: Int, products: List<Product>) {
        // The decoration is built with the product count, 25 and true on every call, but it is
        // added only when the list has no decoration yet.
        val itemDecoration = GridSpacingItemDecoration(products.size, 25, true)
        val adapter = ProductHorizontalAdapter(R.layout.item_product_horizontal, products)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager =
            LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // Checking the decoration count stops repeated calls from stacking spacing, so the
        // decoration built on the first call stays in effect after that.
        if (findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount <= 0)
            findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Product
            context.startActivity(Intent(context, ProductDetailActivity::class.java).apply {
                // NEW_TASK lets this view's context start an activity even when that context is
                // not an Activity. CLEAR_TOP closes any activities above an existing detail screen
                // in the task, so a second detail screen is not stacked on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("product", item)
            })
        }
        // The see-all link shows only when there are more than ten products: a total of 10 hides
        // it and a total of 11 shows it.
        if (total > 10) {
            findViewById<TextView>(R.id.txt_see_all).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txt_see_all).visibility = View.GONE
        }
    }
}
