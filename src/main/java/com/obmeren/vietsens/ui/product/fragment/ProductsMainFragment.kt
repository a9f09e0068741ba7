/*
 * Builds one tab per product category. initEventAndData asks the presenter for the categories, and
 * setCategories fills a tab adapter with a ProductCategoryFragment for each one, then binds that
 * adapter to the pager and the tab strip.
 */
package com.obmeren.vietsens.ui.product.fragment

import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootFragment
import com.obmeren.vietsens.base.product.ProductsMainContact
import com.obmeren.vietsens.model.bean.Category
import com.obmeren.vietsens.presenter.product.ProductsMainPresenter
import com.obmeren.vietsens.ui.product.adapter.ProductCategoryTabAdapter

class ProductsMainFragment : RootFragment<ProductsMainPresenter>(), ProductsMainContact.View {
    @BindView(R.id.view_pager)
    lateinit var viewPager: ViewPager

    @BindView(R.id.view_pager_tab)
    lateinit var tabSmartTabLayout: SmartTabLayout

    /**
     * A new presenter is created on every call.
     */
    override fun getPresenter() = ProductsMainPresenter()

    override fun getLayoutId() = R.layout.fragment_products_main

    override fun initEventAndData() {
        super.initEventAndData()
        mPresenter?.getCategories()
    }

    override fun setCategories(categories: List<Category>) {
        stateMain()
        val adapter = ProductCategoryTabAdapter(childFragmentManager)

        // Each fragment gets its category's id; a null id throws at the !! assertion.
        categories.forEach { category ->
            adapter.addFragment(ProductCategoryFragment.newInstance(category._id!!), category)
        }
        viewPager.adapter = adapter

        // Must come after setting the adapter, since the tab strip builds its tabs from the
        // pager's adapter.
        tabSmartTabLayout.setViewPager(viewPager)
    }
}
