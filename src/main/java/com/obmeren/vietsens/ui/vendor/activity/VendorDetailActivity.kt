/*
 * Shows a vendor and its products in a two-column grid, with the vendor as a full-width first row.
 * initEventAndData reads the vendor from the "vendor" extra, sets up the adapter, grid and
 * listeners, and asks the presenter for the first page using the vendor's id. The presenter
 * answers through setContents, and setMore appends later pages when the list is scrolled to its
 * end. Tapping a product child view opens its detail screen.
 */
package com.obmeren.vietsens.ui.vendor.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootActivity
import com.obmeren.vietsens.base.vendor.VendorDetailContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.presenter.vendor.VendorDetailPresenter
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.vendor.adapter.ProductAdapter
import com.obmeren.vietsens.view.BaseLoadMoreView

class VendorDetailActivity : RootActivity<VendorDetailPresenter>(), VendorDetailContact.View {

    private lateinit var productAdapter: ProductAdapter

    override fun getPresenter(): VendorDetailPresenter {
        return VendorDetailPresenter()
    }

    override val layout: Int
        get() = R.layout.activity_vendor_detail

    lateinit var vendor: Vendor
    override fun initEventAndData() {
        super.initEventAndData()
        vendor = intent.getParcelableExtra<Vendor>("vendor")
        productAdapter = ProductAdapter(null)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setToolBar(toolbar,"Chi tiết nhà cung cấp")
        productAdapter.setLoadMoreView(BaseLoadMoreView())
        val glm = GridLayoutManager(this, 2)
        // With 2 spans, the vendor row at position 0 and the load-more row each return 2 and fill
        // a whole row. Every product returns 1, so products sit two to a row.
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // the vendor header and the load-more row take the full width
                return if (productAdapter.getItemViewType(position) == ProductAdapter.TYPE_VENDOR || productAdapter.getItemViewType(position) == BaseQuickAdapter.LOAD_MORE_VIEW) {
                    glm.spanCount
                } else {
                    1
                }
            }
        }
        val recyclerView: RecyclerView = findViewById(R.id.view_main)
        recyclerView.adapter = productAdapter
        recyclerView.layoutManager = glm
        // Each page that more() fetches comes back through setMore.
        productAdapter.setOnLoadMoreListener({ mPresenter?.more()}, findViewById(R.id.view_main))
        productAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val product = adapter?.data?.get(position) as Product
                val intent = Intent(this@VendorDetailActivity,ProductDetailActivity::class.java)
                // The detail screen gets only the product's _id, under the "product_id" key.
                intent.putExtra("product_id",product._id)
                startActivity(intent)
            }
        })
        // A vendor with no _id throws here, before any request goes out.
        mPresenter?.refresh(vendor._id ?: throw NullPointerException())
    }

    /**
     * setNewData replaces the whole list, so the vendor is inserted again at index 0 on every
     * refresh. With 10 products the adapter holds 11 rows. setMore gets the page size, which
     * leaves the header out of the count.
     */
    override fun setContents(products: List<Product>) {
        productAdapter.setNewData(products)
        productAdapter.addData(0,vendor)
        setMore(productAdapter, products.size)
    }

    /**
     * New products are appended after the existing rows, so the vendor header stays at position 0.
     */
    override fun setMore(products: List<Product>) {
        productAdapter.addData(products)
        setMore(productAdapter, products.size)
    }
}
