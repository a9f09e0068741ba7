/*
 * Collects a delivery address and submits it through the presenter. Province, district and ward
 * are picked from list dialogs whose contents the presenter supplies through the setProvinces,
 * setDistricts and setWards callbacks. Picking a level clears the levels below it and requests the
 * next list. The continue button checks the required fields, builds a parameter map with each
 * chosen location serialized to JSON, and hands it to addAddress. The success callback then closes
 * the screen.
 */
package com.obmeren.vietsens.ui.account.activity

import android.widget.Button
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.account.AddAddressContact
import com.obmeren.vietsens.model.bean.ItemAddress
import com.obmeren.vietsens.presenter.account.AddAddressPresenter

class AddAddressActivity : BaseActivity<AddAddressContact.Presenter>()
        , AddAddressContact.View {


    override fun getPresenter(): AddAddressContact.Presenter {
        return AddAddressPresenter()
    }

    override val layout = R.layout.activity_add_address

    @BindView(R.id.edFullName)
    lateinit var edFullName: TextInputEditText

    @BindView(R.id.edStreet)
    lateinit var edStreet: TextInputEditText

    @BindView(R.id.edPhone)
    lateinit var edPhone: TextInputEditText

    @BindView(R.id.edRegion)
    lateinit var edRegion: TextInputEditText

    @BindView(R.id.edDistrict)
    lateinit var edDistrict: TextInputEditText

    @BindView(R.id.edWard)
    lateinit var edWard: TextInputEditText

    @BindView(R.id.btContinueCheckout)
    lateinit var btContinueCheckout: Button

    /**
     * Filled only by the presenter callbacks and null until the first reply arrives, so tapping a
     * field before then opens an empty dialog.
     */
    private var provinces: List<ItemAddress>? = null
    private var districts: List<ItemAddress>? = null
    private var wards: List<ItemAddress>? = null

    /**
     * The current choices; the dialog handlers reset the lower levels whenever a higher one
     * changes, so each must be chosen again.
     */
    var provinceSelected: ItemAddress? = null
    var districtSelected: ItemAddress? = null
    var wardSelected: ItemAddress? = null


    override fun initEventAndData() {
        setToolBar(findViewById<Toolbar>(R.id.toolbar), "Địa chỉ nhận hàng")


        // Only provinces are loaded at start; districts and wards are requested only after their
        // parent is picked.
        mPresenter?.getProvinces()

        edRegion.setOnClickListener {
            // Names are added in list order, so the index the dialog returns points to the same
            // element in provinces.
            val items: ArrayList<String> = ArrayList()
            provinces?.forEach {
                items.add(it.name)
            }

            MaterialDialog(this).show {
                listItems(items = items) { dialog, index, text ->
                    edRegion.setText(text)
                    edDistrict.setText("")
                    edWard.setText("")
                    provinceSelected = provinces?.get(index)
                    districtSelected = null
                    wardSelected = null
                    // The reply arrives later through setDistricts, which replaces the districts
                    // list the district dialog reads.
                    mPresenter?.getDistricts(provinces?.get(index)?.id ?: 0)
                }
            }
        }

        edDistrict.setOnClickListener {
            val items: ArrayList<String> = ArrayList()
            districts?.forEach {
                items.add(it.name)
            }

            MaterialDialog(this).show {
                listItems(items = items) { dialog, index, text ->
                    edDistrict.setText(text)
                    edWard.setText("")
                    districtSelected = districts?.get(index)
                    wardSelected = null
                    // The reply arrives later through setWards, which replaces the wards list the
                    // ward dialog reads.
                    mPresenter?.getWards(districts?.get(index)?.id ?: 0)
                }
            }
        }

        edWard.setOnClickListener {
            val items: ArrayList<String> = ArrayList()
            wards?.forEach {
                items.add(it.name)
            }

            MaterialDialog(this).show {
                listItems(items = items) { dialog, index, text ->
                    edWard.setText(text)
                    wardSelected = wards?.get(index)
                }
            }
        }


        btContinueCheckout.setOnClickListener {
            // Full name, street and all three selections are required; the phone number is not
            // checked and may be sent empty.
            if (!(edFullName.text.toString().isEmpty() || edStreet.text.toString().isEmpty()
                            || provinceSelected == null || districtSelected == null || wardSelected == null)) {

                val params: HashMap<String, Any> = HashMap()
                params["full_name"] = edFullName.text.toString()
                params["street"] = edStreet.text.toString()
                params["phone_number"] = edPhone.text.toString()
                // Each location is sent as a JSON string of the whole ItemAddress object, not just
                // its id.
                params["province"] = Gson().toJson(provinceSelected)
                params["ward"] = Gson().toJson(wardSelected)
                params["district"] = Gson().toJson(districtSelected)

                mPresenter?.addAddress(params)
            } else {
                ToastUtils.showLong("Xin vui lòng điền đủ thông tin!")
            }
        }

    }

    /**
     * Called by the presenter with the result of getProvinces.
     */
    override fun setProvinces(provinces: List<ItemAddress>) {
        this.provinces = provinces
    }

    override fun setDistricts(districts: List<ItemAddress>) {
        this.districts = districts
    }

    override fun setWards(wards: List<ItemAddress>) {
        this.wards = wards
    }

    /**
     * Called by the presenter after addAddress succeeds; finish closes the form once the toast is
     * shown.
     */
    override fun success() {
        ToastUtils.showLong("Thêm địa chỉ thành công")
        finish()
    }


}
