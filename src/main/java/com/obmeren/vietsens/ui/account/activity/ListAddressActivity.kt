/*
 * Shows the user's delivery addresses and lets them confirm the one marked default. Each time the
 * screen resumes it asks the presenter for the list, and the presenter hands it back through
 * setAddress, which replaces the adapter's data. The continue button scans that data for the
 * default entry, sends its id to the presenter, stores it in preferences under "address" and
 * closes the screen. The add row opens AddAddressActivity, and returning from it triggers onResume
 * and so a fresh load.
 */
package com.obmeren.vietsens.ui.account.activity

import android.content.Intent

import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.account.ListAddressContact
import com.obmeren.vietsens.model.bean.Administrative
import com.obmeren.vietsens.model.prefs.Pref
import com.obmeren.vietsens.presenter.account.ListAddressPresenter
import com.obmeren.vietsens.ui.account.adapter.AddressAdapter

import kotlinx.android.synthetic.main.activity_list_address.*

class ListAddressActivity : BaseActivity<ListAddressContact.Presenter>(), ListAddressContact.View {

    override val layout: Int = R.layout.activity_list_address

    override fun getPresenter(): ListAddressContact.Presenter {
        return ListAddressPresenter()
    }

    val adapter: AddressAdapter by lazy {
        // Starts with no data; rows appear only once setAddress delivers the presenter's list.
        AddressAdapter(R.layout.item_address, null)
    }

    override fun initEventAndData() {
        recyclerView.adapter = adapter
        setToolBar(toolbar, "Danh sách địa chỉ nhận hàng")

        btContinueCheckout.setOnClickListener {
            // If no entry has default set to true, the button does nothing and the screen stays
            // open.
            adapter.data.forEach {
                if (it.default == true) {
                    // A null id is sent as an empty string.
                    mPresenter?.setAddressDefault(it._id ?: "")
                    Pref.put("address", it)
                    finish()
                }
            }
        }

        ll_more_address.setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.getAddress()
    }

    override fun setAddress(addresses: List<Administrative>) {
        adapter.setNewData(addresses)
    }

}
