/*
 * Builds the scanner screen, with a QR code tab and an NFC tab on a bottom bar that switch between
 * two child fragments sharing one container. initEventAndData creates both fragments and both tabs
 * and loads the fragments together. Tab taps then show the matching fragment and hide the other.
 */
package com.obmeren.vietsens.ui.scanner.fragment

import butterknife.BindView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.BaseFragment
import com.obmeren.vietsens.base.scanner.ScannerMainContact
import com.obmeren.vietsens.presenter.scanner.ScannerMainPresenter

class ScannerMainFragment : BaseFragment<ScannerMainPresenter>(),ScannerMainContact.View{
    @BindView(R.id.bottomNavigation)
    lateinit var bottomNavigation: AHBottomNavigation
    override fun getPresenter(): ScannerMainPresenter = ScannerMainPresenter()
    override fun getLayoutId(): Int = R.layout.fragment_main_scanner

    override fun initEventAndData() {
        initNavigation()
    }

    private fun initNavigation(){
        val qrCodeFragment = QRCodeScannerFragment()
        val nfcScannerFragment = NFCScannerFragment()

        val tabQRCode = AHBottomNavigationItem(getString(R.string.qrcode), R.drawable.ic_qr_code)
        val tabNfcScanner = AHBottomNavigationItem(getString(R.string.nfc), R.drawable.ic_nfc)

        bottomNavigation.addItem(tabQRCode)
        bottomNavigation.addItem(tabNfcScanner)
        // Titles stay visible on both tabs at all times, not just on the selected one.
        bottomNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        // Both fragments load up front, and index 0 picks qrCodeFragment as the first one shown.
        // Index 0 here, the first addItem call and position 0 below all mean the QR tab, so keep
        // them in the same order.
        loadMultipleRootFragment(R.id.fl_main,0,qrCodeFragment,nfcScannerFragment)

        bottomNavigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener{
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                when(position){
                    0 ->{
                        showHideFragment(qrCodeFragment)
                    }
                    1 ->{
                        showHideFragment(nfcScannerFragment)
                    }
                }
                // A position other than 0 or 1 changes nothing. Tapping the tab that is already
                // selected just shows the same fragment again.
                return true
            }
        })
    }
}
