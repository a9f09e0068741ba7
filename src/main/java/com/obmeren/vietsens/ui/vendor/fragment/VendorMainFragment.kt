/*
 * Shows the paged vendor list and opens detail screens from it. initEventAndData builds the
 * adapter with navigation callbacks, attaches it and the load-more hook, then asks the presenter
 * for the first page. The presenter answers through setContents, which replaces the list, and
 * setMore, which appends a page; both then pass the page size to the base class's two-argument
 * setMore. The vendor callback sends the whole Vendor to the vendor detail screen under "vendor",
 * and the product callback sends only the product's _id under "product_id".
 */
package com.obmeren.vietsens.ui.vendor.fragment

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootFragment
import com.obmeren.vietsens.base.vendor.VendorMainContact
import com.obmeren.vietsens.model.bean.Vendor
import com.obmeren.vietsens.presenter.vendor.VendorMainPresenter
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.vendor.activity.VendorDetailActivity
import com.obmeren.vietsens.ui.vendor.adapter.VendorAdapter
import com.obmeren.vietsens.utils.SpacesItemDecoration
import com.obmeren.vietsens.view.BaseLoadMoreView

class VendorMainFragment : RootFragment<VendorMainPresenter>(), VendorMainContact.View {
    override fun getPresenter(): VendorMainPresenter? {
        return presenter
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Created together with the fragment and returned by getPresenter.
     */
    private val presenter: VendorMainPresenter = VendorMainPresenter()
    private val layoutId = R.layout.fragment_vendor_main

    @BindView(R.id.view_main)
    lateinit var recyclerView: RecyclerView
    private lateinit var vendorAdapter: VendorAdapter

    override fun initEventAndData() {
        super.initEventAndData()
        val deco = SpacesItemDecoration(10)
        // Starts with no data; rows appear only after setContents delivers the first page.
        vendorAdapter = VendorAdapter(R.layout.item_vendor, null, actionVendor = {
            val intent = Intent(mContext, VendorDetailActivity::class.java)
            intent.putExtra("vendor", it)
            startActivity(intent)
        }, actionProduct = {
            val intent = Intent(mContext, ProductDetailActivity::class.java)
            intent.putExtra("product_id", it._id)
            startActivity(intent)
        })
        vendorAdapter.setLoadMoreView(BaseLoadMoreView())
        recyclerView.adapter = vendorAdapter
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Reaching the end of the list asks the presenter for the next page, which arrives through
        // setMore.
        vendorAdapter.setOnLoadMoreListener({ mPresenter?.more() }, recyclerView)
        // Keeps the 10-unit spacing from being added twice if this setup runs again on the same
        // RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(deco)
        }
        // Called last, after the adapter and load-more hook exist, so the first page has somewhere
        // to go.
        mPresenter?.refresh()
    }

    override fun setContents(vendors: List<Vendor>) {
        // Replaces any rows already shown, so a refresh starts the list over.
        vendorAdapter.setNewData(vendors)
        setMore(vendorAdapter, vendors.size)

    }

    override fun setMore(vendors: List<Vendor>) {
        // Appends the next page after the rows already loaded.
        vendorAdapter.addData(vendors)
        setMore(vendorAdapter, vendors.size)

    }

}
