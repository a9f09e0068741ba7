/*
 * Shows the cart. The presenter loads CartProduct items and hands them to showProduct, which fills
 * the list, puts the total quantity in the toolbar title and shows the summed price. The plus,
 * minus and remove buttons on each row send that item to the presenter's add, sub and remove. The
 * checkout button opens CheckoutShippingActivity for a result. An OK result closes the cart as
 * well, so a placed order skips back past this screen.
 */
package com.obmeren.vietsens.ui.product.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.product.CartProductContact
import com.obmeren.vietsens.model.bean.CartProduct
import com.obmeren.vietsens.presenter.product.CartProductPresenter
import com.obmeren.vietsens.ui.product.adapter.CartProductAdapter
import com.obmeren.vietsens.utils.price
import kotlinx.android.synthetic.main.activity_cart_list.*

class CartProductActivity : BaseActivity<CartProductContact.Presenter>(), CartProductContact.View {

    companion object {
        /**
         * Ties the checkout launch to its result in onActivityResult.
         */
        const val RC_ORDER = 1212
    }

    override fun getPresenter(): CartProductContact.Presenter
        = CartProductPresenter()

    override val layout = R.layout.activity_cart_list

    val adapter by lazy { CartProductAdapter(R.layout.cart_item, null) }

    override fun initEventAndData() {
        setToolBar(findViewById(R.id.toolbar), "Giỏ hàng")
        // Row clicks are told apart by the clicked view's id, and ids other than the three below
        // are ignored.
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val cart = adapter.getItem(position) as CartProduct
                when (view.id) {
                    R.id.ivIncrease -> mPresenter?.add(cart)
                    R.id.ivRemove -> mPresenter?.remove(cart)
                    R.id.ivDecrease -> mPresenter?.sub(cart)
                }
            }
        }
        recyclerView.adapter = adapter
        //Adding separator
        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the separator drawable cannot be loaded.
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_separator)!!)
        recyclerView.addItemDecoration(itemDecorator)

        mPresenter?.getProducts()
        btContinueCheckout.setOnClickListener {
            startActivityForResult(Intent(this, CheckoutShippingActivity::class.java), RC_ORDER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a completed checkout closes the cart; backing out of checkout leaves it open.
        if (requestCode == RC_ORDER && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun showProduct(products: List<CartProduct>) {
        // The title counts quantities, not rows: two rows with quantities 2 and 3 give 5.
        var count = 0
        for (product in products) {
            count += product.quantity
        }
        // An empty cart shows the title without a count.
        if(products.isNotEmpty()){
            supportActionBar?.setTitle("Giỏ hàng(${count})")
        } else {
            supportActionBar?.setTitle("Giỏ hàng")
        }
        adapter.setNewData(products)
        // Sums quantity times unit price per row: quantities 2 and 1 at prices 10000 and 5000 give
        // 25000, which is then formatted by the price extension.
        var totalPrice = 0
        for (product in products) {
            totalPrice += (product.quantity * product.price)
        }
        tvTotalPrice.text = totalPrice.price()
    }

}
