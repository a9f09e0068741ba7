/*
 * Base activity that sets up the layout, view binding, a progress HUD, registration with App,
 * soft-keyboard dismissal and NFC tag reading. onCreate runs in a fixed order: layout, binding,
 * mContext, onViewCreated (which builds the HUD), App registration, then the subclass's
 * initEventAndData. NFC foreground dispatch is enabled in onResume and disabled in onPause, and it
 * sends tags back to this activity through a single-top PendingIntent. A tag arrives through
 * onNewIntent, or through the launching intent checked in onResume. processNFCData turns the first
 * record of the first NDEF message into a string and publishes it on the RxBus channel "scan" as
 * "scan_nfc".
 */
package com.obmeren.vietsens.base

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.MotionEvent
import android.widget.EditText
import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import butterknife.ButterKnife
import butterknife.Unbinder
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.kaopiz.kprogresshud.KProgressHUD
import com.obmeren.vietsens.app.App
import com.obmeren.vietsens.utils.RxBus
import com.obmeren.vietsens.utils.parseRecord
import me.yokeyword.fragmentation.SupportActivity

abstract class SimpleActivity : SupportActivity() {

    private var mUnBinder: Unbinder? = null
    lateinit var mContext: Activity
        protected set
    private var mKProgressHUD: KProgressHUD? = null

    private var mNfcAdapter: NfcAdapter? = null
    private var nfcPendingIntent: PendingIntent? = null

    protected abstract val layout: Int

    protected abstract fun initEventAndData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        mUnBinder = ButterKnife.bind(this)
        // mContext must be assigned before onViewCreated, which builds the HUD from it.
        mContext = this
        onViewCreated()
        App.getInstance()!!.addActivity(this)
        initEventAndData()

        // The intent targets this same activity class; FLAG_ACTIVITY_SINGLE_TOP makes a tag
        // scanned while it is on top arrive through onNewIntent instead of starting a new
        // instance.
        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (mNfcAdapter?.isEnabled == true) {
        }
    }

    override fun onResume() {
        super.onResume()

        // Null filters and tech lists send every discovered tag to this activity while it is in
        // the foreground.
        mNfcAdapter?.enableForegroundDispatch(this, nfcPendingIntent, null, null)
        // Handles the case where this activity was started by an NDEF tag; here intent is the
        // launching intent.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
            processNFCData(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        mNfcAdapter?.disableForegroundDispatch(this)
    }

    protected fun setToolBar(toolbar: Toolbar, title: String) {
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedSupport() }
    }

    /**
     * Overrides must call super, otherwise mKProgressHUD stays null and showProgressDialog throws.
     */
    @CallSuper
    protected open fun onViewCreated() {
        mKProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
    }

    fun showProgressDialog() {
        mKProgressHUD!!.show()
    }

    fun dismissProgressDialog() {
        // Does nothing if the HUD was never built or is not showing.
        if (mKProgressHUD != null) {
            if (mKProgressHUD!!.isShowing) {
                mKProgressHUD!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getInstance()!!.removeActivity(this)
        mUnBinder!!.unbind()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        val v = currentFocus
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
                && v is EditText) {
            val className = v.javaClass.name
            // EditText subclasses from the android.webkit package are passed straight through
            // without the bounds check.
            if (className.startsWith("android.webkit.")) {
                return super.dispatchTouchEvent(ev)
            }
            val scrcoords = IntArray(2)
            v.getLocationOnScreen(scrcoords)
            // Subtracting the view's on-screen origin from the raw touch gives a view-relative
            // position, and adding getLeft/getTop moves it into the parent frame to compare with
            // the view bounds; for example, a view at screen x 100 with left 20 and a touch at raw
            // x 50 gives x = -30, which is below 20, so the keyboard hides.
            val x = ev.rawX + v.getLeft() - scrcoords[0]
            val y = ev.rawY + v.getTop() - scrcoords[1]
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                KeyboardUtils.hideSoftInput(this)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.e("Found intent in onNewIntent",intent?.action.toString())
        // Every new intent is passed on; one without an NDEF messages extra publishes nothing.
        intent?.let {
            processNFCData(it)
        }
    }

    private fun processNFCData(inputIntent: Intent) {
        val nfcData: String
        val rawMsgs = inputIntent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES)
        if (rawMsgs != null && rawMsgs.isNotEmpty()) {
            val msgs: Array<NdefMessage?> = arrayOfNulls(rawMsgs.size)
            for (i in rawMsgs.indices) {
                msgs[i] = rawMsgs[i] as NdefMessage
            }
            // Only the first record of the first message is read; any further records or messages
            // are ignored.
            val msg = rawMsgs[0] as NdefMessage
            val record = msg.records[0]
            nfcData = record.parseRecord()

            // If get returns null for the channel, nothing is published.
            RxBus.get("scan")?.publish("scan_nfc", nfcData)
        }
    }
}
