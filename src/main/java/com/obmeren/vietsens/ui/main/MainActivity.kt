/*
 * Runs the main screen, where a navigation drawer switches among four fragments that share one
 * container, and the drawer header and cart button follow the signed-in profile kept by the
 * presenter. initEventAndData sets up the toolbar, calls initDrawer to build the fragments, header
 * views and drawer items, then wires the cart button. Each onResume asks the presenter for the
 * cart count and default address and repaints the header from the current profile. The
 * MainContact.View callbacks update the cart badge or move to another screen. Header views set up
 * in initDrawer are read later in onResume and onClick, so the drawer must be built before either
 * runs.
 */
package com.obmeren.vietsens.ui.main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.obmeren.vietsens.R
import com.obmeren.vietsens.app.GlideApp
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.main.MainContact
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.model.bean.Profile
import com.obmeren.vietsens.presenter.main.MainPresenter
import com.obmeren.vietsens.ui.account.activity.LoginRegisterActivity
import com.obmeren.vietsens.ui.account.activity.ProfileActivity
import com.obmeren.vietsens.ui.order.fragment.ListOrderFragment
import com.obmeren.vietsens.ui.product.activity.CartProductActivity
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.product.fragment.ProductsMainFragment
import com.obmeren.vietsens.ui.scanner.fragment.ScannerMainFragment
import com.obmeren.vietsens.ui.vendor.fragment.VendorMainFragment

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<MainPresenter>(), MainContact.View, View.OnClickListener {
    override val layout: Int
        get() = R.layout.activity_main

    override fun getPresenter(): MainPresenter
        = MainPresenter()

    // Assigned once at the end of the builder chain in initDrawer and not read again in this
    // class.
    private var drawer: Drawer? = null

    // All four fragments are created together in initDrawer and kept for the activity's lifetime,
    // so each drawer click shows an existing instance instead of creating a new one.
    private lateinit var scannerMainFragment: ScannerMainFragment
    private lateinit var productsMainFragment: ProductsMainFragment
    private lateinit var vendorMainFragment: VendorMainFragment
    private lateinit var orderFragment: ListOrderFragment

    // These views belong to the inflated drawer header, not to activity_main, so they are looked
    // up through the header view and not through the synthetic imports.
    private lateinit var imgUserAvatar: ImageView
    private lateinit var txtUserName: TextView

    // The last profile read from the presenter, refreshed in onResume and checkUser; null means no
    // user is signed in.
    private var profile: Profile? = null

    var isPause: Boolean = false

    override fun initEventAndData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolBar(toolbar, "")

        initDrawer()

        // The cart opens only when the presenter has a profile; otherwise a toast is shown and the
        // login/register screen is opened instead.
        ll_cart.setOnClickListener {
            if (mPresenter?.getProfile() != null) {
                startActivity(Intent(this, CartProductActivity::class.java))
            } else {
                ToastUtils.showLong("Xin vui lòng đăng nhập")
                startActivity(Intent(this, LoginRegisterActivity::class.java))
            }
        }
    }

    private fun initDrawer() {
        scannerMainFragment = ScannerMainFragment()
        productsMainFragment = ProductsMainFragment()
        vendorMainFragment = VendorMainFragment()
        orderFragment = ListOrderFragment()
        // Loads all four fragments into fl_main at once; index 0 picks scannerMainFragment as the
        // one visible at start, which matches the first drawer item.
        loadMultipleRootFragment(R.id.fl_main, 0,
            scannerMainFragment,
            vendorMainFragment,
            productsMainFragment,
            orderFragment
        )

        // Inflated with a null parent because the drawer attaches the header to its own layout.
        val header = layoutInflater.inflate(R.layout.view_header_drawer, null)
        txtUserName = header.findViewById(R.id.txtUserName)
        imgUserAvatar = header.findViewById(R.id.imgAvatar)

        txtUserName.setOnClickListener(this)
        imgUserAvatar.setOnClickListener(this)

        // The identifiers given here are the keys the click listener switches on, and with stable
        // ids enabled they must stay unique across items.
        val item1 = PrimaryDrawerItem()
            .withIdentifier(1)
            .withIcon(R.drawable.ic_qrcode)
            .withName(R.string.check_qrcode_nfc)
            .withSelected(true)

        val item2 = PrimaryDrawerItem()
            .withIdentifier(2)
            .withIcon(R.drawable.ic_event_note)
            .withName(R.string.list_enterprises)
            .withSelected(true)

        val item3 = PrimaryDrawerItem()
            .withIdentifier(3)
            .withIcon(R.drawable.ic_shoping)
            .withName(R.string.produces)
            .withSelected(true)

        // Carries identifier 8 but is added fourth, because the drawer orders items by the
        // addDrawerItems call and not by identifier.
        val item8 = PrimaryDrawerItem()
            .withIdentifier(8)
            .withIcon(R.drawable.ic_history)
            .withName(R.string.orders)
            .withSelected(true)

        val item4 = PrimaryDrawerItem()
            .withIdentifier(4)
            .withIcon(R.drawable.ic_user_manual)
            .withName(R.string.user_manual)
            .withSelected(true)

        val item5 = PrimaryDrawerItem()
            .withIdentifier(5)
            .withIcon(R.drawable.ic_help)
            .withName(R.string.help)
            .withSelected(true)

        val item6 = PrimaryDrawerItem()
            .withIdentifier(6)
            .withIcon(R.drawable.ic_share)
            .withName(R.string.share)
            .withSelected(false)

        val item7 = PrimaryDrawerItem()
            .withIdentifier(7)
            .withIcon(R.drawable.ic_logout)
            .withName(R.string.logout)
            .withSelected(false)

        drawer = DrawerBuilder()
            .withActivity(mContext)
            .withHasStableIds(true)
            .withItemAnimator(AlphaCrossFadeAnimator())
            .withToolbar(toolbar)
            .withHeader(header)
            .addDrawerItems(
                item1,
                item2,
                item3,
                item8,
                item4,
                DividerDrawerItem(),
                item5,
                item6,
                DividerDrawerItem(),
                item7
            )
            .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
                    // Identifiers are Long values, so every branch matches on a Long literal such
                    // as 1L.
                    when (drawerItem.identifier) {
                        1L -> {
                            toolbar.setTitle(R.string.check_qrcode_nfc)
                            showHideFragment(scannerMainFragment)
                        }
                        2L -> {
                            toolbar.setTitle(R.string.list_enterprises)
                            showHideFragment(vendorMainFragment)
                        }
                        3L -> {
                            toolbar.setTitle(R.string.produces)
                            showHideFragment(productsMainFragment)
                        }
                        8L->{
                            toolbar.setTitle(R.string.orders)
                            showHideFragment(orderFragment)

                            // Refreshes the order list each time the orders item is chosen, so a
                            // reused fragment instance does not keep stale data.
                            orderFragment.onRefresh()
                        }
                        4L -> {

                        }
                        5L -> {

                        }
                        6L -> {

                        }
                        7L -> {
                            // Logout goes through the presenter; the screen changes only when
                            // logoutSuccess is called back.
                            if (mPresenter != null) mPresenter!!.logout()
                        }
                    }
                    // Returning false tells MaterialDrawer the click was not consumed, so the
                    // drawer closes itself after the fragment switch.
                    return false
                }

            })
            .build()

        // Gives the header a default login label and avatar; onResume later replaces them based on
        // the profile.
        setUser()
    }

    public fun setPauseNFC() {
    }

    override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()

        // The cart count and default address are requested before the header is repainted; the
        // profile read next decides which header state is shown.
        if (mPresenter != null) mPresenter!!.getCartCount()
        profile = mPresenter?.getProfile()

        if (mPresenter != null) mPresenter!!.getAddressDefault()

        // With a profile, the header shows its full_name and loads its avatar cropped to a circle,
        // with ic_avatar as placeholder and on error; without one, the header returns to the login
        // text and the default icon.
        if (profile != null) {
            txtUserName.text = profile!!.full_name
            val options = RequestOptions.circleCropTransform()
            GlideApp.with(mContext)
                .load("http://api.shop.example/resource/images/user/avatar/" + profile!!.avatar)
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .apply(options)
                .into(imgUserAvatar)
        } else {
            txtUserName.text = "Đăng nhập"
            imgUserAvatar.setImageResource(R.drawable.ic_avatar)
        }
    }

    // Sets the login label and loads the avatar view with a circle crop, using ic_avatar as
    // placeholder and error image.
    private fun setUser() {
        txtUserName.setText(R.string.login)
        val options = RequestOptions.circleCropTransform()
        GlideApp.with(mContext)
            .load("")
            .apply(options)
            .placeholder(R.drawable.ic_avatar)
            .error(R.drawable.ic_avatar)
            .into(imgUserAvatar)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both the name and the avatar in the header lead to the same check, so tapping either
            // one behaves the same way.
            R.id.imgAvatar, R.id.txtUserName -> checkUser()
        }
    }

    override fun logoutSuccess() {
        ToastUtils.showLong(R.string.logout_success)
        val intent = Intent(mContext, LoginRegisterActivity::class.java)
        // CLEAR_TOP with NEW_TASK finishes any activities above an existing login screen in the
        // task, so Back does not return to screens opened while signed in.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    // putExtra accepts the Product only because it is Parcelable or Serializable.
    override fun startProductActivity(product: Product) {
        val intent = Intent(this, ProductDetailActivity::class.java)
        intent.putExtra("product", product)
        startActivity(intent)
    }


    override fun setCartCount(count: Int) {
        // A count of 0 hides the whole cart button; any other value, for example 3, shows it with
        // the text "3".
        if (count == 0) {
            ll_cart.visibility = View.GONE
        } else {
            ll_cart.visibility = View.VISIBLE
            txt_cart_count.text = count.toString()
        }
    }

    private fun checkUser() {
        // The profile is read again on each tap, because sign-in or logout may have happened since
        // the last onResume.
        profile = mPresenter!!.getProfile()
        if (profile == null) {
            val intent = Intent(mContext, LoginRegisterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            val intent = Intent(mContext, ProfileActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }
}
