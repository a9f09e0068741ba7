package com.obmeren.vietsens.ui.scanner.fragment

import android.widget.TextView
import butterknife.BindView
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.utils.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * NFC tab of the scanner. Tags are read by SimpleActivity (foreground dispatch) and published on the
 * "scan" bus as "scan_nfc"; this tab only tells the user what to do: the lookup text while a tag is
 * being looked up, the hold-a-tag hint again once "scan_running" arrives on the "nfc_scan" bus.
 */
class NFCScannerFragment : SimpleFragment() {

    @BindView(R.id.tv_nfc_status)
    lateinit var tvNfcStatus: TextView

    private var scanNfcDisposable: Disposable? = null
    private var scanRunningDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_nfc_scanner

    override fun initEventAndData() {
        tvNfcStatus.setText(R.string.scanner_nfc_hint)
        // Any code switches to the lookup text, whatever its value. If the bus is absent the
        // disposable stays null and the text never changes.
        scanNfcDisposable = RxBus.get("scan")?.subscribe<String>("scan_nfc", Consumer {
            tvNfcStatus.setText(R.string.scanner_nfc_reading)
        })
        scanRunningDisposable = RxBus.get("nfc_scan")?.subscribe<Boolean>("scan_running", Consumer {
            // A false value leaves the lookup text shown.
            if (it == true) {
                tvNfcStatus.setText(R.string.scanner_nfc_hint)
            }
        })
    }

    override fun onDestroyView() {
        // Dropped together with the view, since both consumers write to tvNfcStatus.
        RxBus.get("scan")?.unSubscribeDisposable(scanNfcDisposable)
        RxBus.get("nfc_scan")?.unSubscribeDisposable(scanRunningDisposable)
        scanNfcDisposable = null
        scanRunningDisposable = null
        super.onDestroyView()
    }
}
