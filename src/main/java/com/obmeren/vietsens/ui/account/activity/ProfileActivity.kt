/*
 * Shows the profile-update screen as two swipeable tabs: one with the profile and one for changing
 * the password. The presenter must already exist when initEventAndData runs, because the profile
 * it returns is passed into the first tab's fragment, and mPresenter!! throws if it is null.
 * Fragments are added to TabAdapter in tab order, and the tab strip is then linked to the pager so
 * that tapping a tab and swiping stay in step.
 */
package com.obmeren.vietsens.ui.account.activity

import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseActivity
import com.obmeren.vietsens.base.main.ProfileContact
import com.obmeren.vietsens.presenter.account.ProfilePresenter
import com.obmeren.vietsens.ui.account.adapter.TabAdapter
import com.obmeren.vietsens.ui.account.fragment.ChangePasswordFragment
import com.obmeren.vietsens.ui.account.fragment.ProfileFragment

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity<ProfilePresenter>(), ProfileContact.View {

    private lateinit var tabAdapter: TabAdapter

    override val layout: Int = R.layout.activity_profile

    override fun getPresenter(): ProfilePresenter {
        return ProfilePresenter()
    }

    override fun initEventAndData() {
        setToolBar(toolbar, getString(R.string.profile_update))

        tabAdapter = TabAdapter(supportFragmentManager)
        tabAdapter.addFragment(ProfileFragment.newInstance(mPresenter!!.getProfile()), getString(R.string.profile))
        tabAdapter.addFragment(ChangePasswordFragment.newInstance(), getString(R.string.change_password))

        viewPage.adapter = tabAdapter
        tabLayout.setupWithViewPager(viewPage)
    }


}
