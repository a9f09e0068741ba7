/*
 * Checks that MainActivity turns a scanned code into an opened product. QR codes are drawn into
 * PNG files and handed to the QR scanner fragment through the image picker. NFC tags are simulated
 * as NDEF_DISCOVERED intents holding one text record. Native graphics mode gives real Bitmap
 * pixels and PNG encoding, which the QR image needs. Results are read from the activity started
 * with a Product extra, from the "qr_scan" bus's "scan_running" events, and from toasts.
 */
package com.obmeren.vietsens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.widget.Button
import com.blankj.utilcode.util.StringUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.ui.main.MainActivity
import com.obmeren.vietsens.ui.product.activity.ProductDetailActivity
import com.obmeren.vietsens.ui.scanner.fragment.QRCodeScannerFragment
import com.obmeren.vietsens.ui.scanner.fragment.ScannerMainFragment
import com.obmeren.vietsens.utils.RxBus
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Scanning a product by a QR code in a picked image and by an NFC tag, from MainActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest : BackendTestBase() {

    @Test
    fun qrCodeInPickedImageOpensProductAndUnknownCodeResumesScanning() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        // The scanner fragment is tagged by class name, and the QR fragment sits in its child
        // fragment manager.
        val scanner = activity.supportFragmentManager.findFragmentByTag(ScannerMainFragment::class.java.name)!!
        val qr = scanner.childFragmentManager.findFragmentByTag(QRCodeScannerFragment::class.java.name)!!
        // Read-storage permission is granted so the picked image can be opened.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val resumed = ArrayList<Boolean>()
        // Each resume signal on the "qr_scan" bus is recorded; the count shows how many scans
        // finished.
        RxBus.get("qr_scan")?.subscribe<Boolean>("scan_running", Consumer { resumed.add(it) })

        // "VSQR0003" is expected to open product p003.
        pickImage(activity, qr.view!!.findViewById<Button>(R.id.btn_select_image), qrImage(activity, "VSQR0003"))
        var detail: Intent? = null
        waitUntil { started(activity, ProductDetailActivity::class.java)?.also { detail = it } != null }
        assertEquals("p003", detail!!.getParcelableExtra<Product>("product")!!._id)
        // A successful scan also resumes scanning once.
        waitUntil { resumed.size == 1 }

        // An unknown code shows the not-found toast, resumes scanning a second time, and opens no
        // product.
        pickImage(activity, qr.view!!.findViewById<Button>(R.id.btn_select_image), qrImage(activity, "VSQR9999"))
        waitUntil { resumed.size == 2 }
        assertEquals(StringUtils.getString(R.string.not_found_product), toastText())
        assertEquals(null, started(activity, ProductDetailActivity::class.java))
    }

    /**
     * Builds an NDEF-discovered intent carrying one message with one text record whose language
     * code is "vi".
     */
    private fun nfcTag(text: String) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createTextRecord("vi", text))))

    @Test
    fun nfcTextRecordOpensProductAndANullBusMessageStopsNoLaterScan() {
        // The activity is launched with the tag intent itself, so the product opens without any
        // user action.
        val controller = Robolectric.buildActivity(MainActivity::class.java, nfcTag("VSNFC0005")).setup()
        val activity = controller.get()
        var detail: Intent? = null
        waitUntil { started(activity, ProductDetailActivity::class.java)?.also { detail = it } != null }
        assertEquals("p005", detail!!.getParcelableExtra<Product>("product")!!._id)

        // A null message on the "scan_nfc" bus must not stop the later tag from being handled.
        RxBus.get("scan")?.publish<String?>("scan_nfc", null)
        // newIntent delivers the second tag to the running activity, which opens p006.
        controller.newIntent(nfcTag("VSNFC0006"))
        waitUntil { started(activity, ProductDetailActivity::class.java)?.also { detail = it } != null }
        assertEquals("p006", detail!!.getParcelableExtra<Product>("product")!!._id)
    }

    /** Taps "select image" and answers the image picker with [file]. */
    private fun pickImage(activity: Activity, button: Button, file: File) {
        // Tapping the button starts the picker for result, and the reply carries the file's URI.
        button.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A PNG file holding a QR code of [text]. */
    private fun qrImage(activity: Activity, text: String): File {
        // Encodes the text into a 300 by 300 module matrix.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Each cell becomes a black or white pixel, so a decoder reading the file sees the same
        // code.
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // The file name is the encoded text, so the two images in one test land in different
        // files.
        val file = File(activity.cacheDir, "$text.png")
        // PNG is lossless, so the quality value of 100 changes nothing.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
