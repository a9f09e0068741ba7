/*
 * Shows one category's products in a two-column grid that grows page by page. newInstance puts the
 * category id in the arguments, and initEventAndData reads it back, builds the adapter and grid,
 * and asks the presenter for the first page. The presenter answers through setContents with a
 * fresh list or through setMore with a further page, and the scroll-end listener asks it for more.
 */
package com.obmeren.vietsens.ui.product.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootFragment
import com.obmeren.vietsens.base.product.ProductCategoryContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.presenter.product.ProductCategoryPresenter
import com.obmeren.vietsens.ui.product.adapter.BigProductAdapter
import com.obmeren.vietsens.utils.GridSpacingItemDecoration
import com.obmeren.vietsens.view.BaseLoadMoreView

class ProductCategoryFragment : RootFragment<ProductCategoryPresenter>(), ProductCategoryContact.View {
    companion object {
        /**
         * Stores the id under the same key that initEventAndData reads back.
         */
        fun newInstance(categoryId: String) = ProductCategoryFragment().apply {
            arguments = Bundle().apply {
                putString("category_id", categoryId)
            }
        }
    }

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    private val presenter = ProductCategoryPresenter()
    private lateinit var bigAdapter: BigProductAdapter
    private lateinit var categoryId: String

    override fun getPresenter() = presenter

    override fun getLayoutId() = R.layout.fragment_products_category

    override fun initEventAndData() {
        super.initEventAndData()

        // With no arguments bundle the safe call gives null, and toString turns that into the text
        // "null".
        categoryId = arguments?.getString("category_id", "").toString()

        // The first value, 2, matches the span count of the grid layout set below.
        val gridItemDecoration = GridSpacingItemDecoration(2, 25, true)

        bigAdapter = BigProductAdapter(R.layout.item_product_big, null)
        bigAdapter.setLoadMoreView(BaseLoadMoreView())

        recyclerView.layoutManager = GridLayoutManager(mContext, 2)
        recyclerView.adapter = bigAdapter
        recyclerView.addItemDecoration(gridItemDecoration)

        // Fires when the list scrolls to its end; the presenter is asked for the next page without
        // the category id.
        bigAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getPresenter().more()
            }
        }, recyclerView)

        // The first page is requested only while the adapter holds no items.
        if (bigAdapter.data.size <= 0) {
            stateLoading()
            mPresenter?.refresh(categoryId)
        }
    }

    /**
     * Appends this page after the items already shown.
     */
    override fun setMore(products: List<Product>) {
        setMore(bigAdapter, products.size)
        bigAdapter.addData(products)
    }

    /**
     * Replaces everything shown with this list.
     */
    override fun setContents(products: List<Product>) {
        setMore(bigAdapter, products.size)
        bigAdapter.setNewData(products)
    }
}
