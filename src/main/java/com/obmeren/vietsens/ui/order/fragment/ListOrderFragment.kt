/*
 * Shows orders in a paged list fed by OrderPresenter. The presenter's first page arrives through
 * setContents and later pages through setMore, and both go into one shared OrderAdapter. Scrolling
 * to the end asks the presenter for more. Tapping a child view opens OrderDetailActivity with the
 * tapped Order. Each resume clears the list and reloads from the first page, once the adapter is
 * attached.
 */
package com.obmeren.vietsens.ui.order.fragment

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.RootFragment
import com.obmeren.vietsens.base.order.OrderContact
import com.obmeren.vietsens.model.bean.Order
import com.obmeren.vietsens.presenter.order.OrderPresenter
import com.obmeren.vietsens.ui.order.activity.OrderDetailActivity
import com.obmeren.vietsens.ui.order.adapter.OrderAdapter
import com.obmeren.vietsens.view.BaseLoadMoreView

class ListOrderFragment : RootFragment<OrderContact.Presenter>(), OrderContact.View {

    /**
     * Created lazily with no initial data; the same instance holds both the first page and every
     * appended page.
     */
    private val orderAdapter by lazy { OrderAdapter(R.layout.item_order, null) }

    override fun getPresenter(): OrderContact.Presenter = OrderPresenter()

    override fun getLayoutId() = R.layout.fragment_orders

    override fun layoutEmpty(): Int = R.layout.view_empty_order

    override fun initEventAndData() {
        super.initEventAndData()
        // requireView throws if the fragment has no view yet, so this setup must run after the
        // view is created.
        val view_main = requireView().findViewById<RecyclerView>(R.id.view_main)
        view_main.adapter = orderAdapter
        orderAdapter.setLoadMoreView(BaseLoadMoreView())
        // Load-more is bound to the same RecyclerView, and each request is forwarded to the
        // presenter's more.
        orderAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPresenter?.more()
            }
        }, requireView().findViewById(R.id.view_main))
        orderAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast relies on the adapter only ever holding Order items, which holds
                // because only Order lists are loaded into it.
                val order = adapter.getItem(position) as Order
                val intent = Intent(requireContext(), OrderDetailActivity::class.java)
                // putExtra accepts the Order only because it is Parcelable or Serializable.
                intent.putExtra("order", order)
                startActivity(intent)
            }
        }

        // Drops any items left from an earlier view before the first refresh.
        orderAdapter.data.clear()
        mPresenter?.refresh()
    }

    fun onRefresh() {
        val view_main = requireView().findViewById<RecyclerView>(R.id.view_main)
        // Does nothing until initEventAndData has attached the adapter.
        if (view_main.adapter != null) {
            orderAdapter.data.clear()
            // The backing list was cleared directly, so the RecyclerView must be told or it keeps
            // drawing removed rows.
            orderAdapter.notifyDataSetChanged()
            mPresenter?.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun setContents(orders: List<Order>) {
        orderAdapter.data.clear()
        orderAdapter.setNewData(orders)
        orderAdapter.notifyDataSetChanged()
        // The size goes to the base class's two-argument setMore, which is distinct from the
        // override below.
        setMore(orderAdapter, orders.size)
    }

    override fun setMore(orders: List<Order>) {
        // Appends a further page after the items already shown.
        orderAdapter.addData(orders)
        setMore(orderAdapter, orders.size)
    }

}
