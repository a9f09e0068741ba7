/*
 * Scans codes in two ways: the camera's continuous decoding, and a picked image decoded with
 * ZXing. Both end in publishCode, which clears isScanRunning, pauses the camera and publishes the
 * text. The "qr_scan" subscription made in initEventAndData sets the flag again and resumes the
 * camera. Every call to barcodeView.resume goes through resumeCamera, which also needs
 * isScanInited; that flag is set only once initScan has run with camera permission, so onResume,
 * onHiddenChanged and the bus can all call it freely. Permission checks go through the
 * ...WithPermissionCheck functions that PermissionsDispatcher generates from the annotations.
 */
package com.obmeren.vietsens.ui.scanner.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Button
import butterknife.BindView
import com.blankj.utilcode.util.ToastUtils
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.obmeren.vietsens.R
import com.obmeren.vietsens.base.SimpleFragment
import com.obmeren.vietsens.utils.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * QR tab of the scanner: reads codes from the camera, or from an image the user picks. A code is
 * published on the "scan" bus as "scan_qr"; scanning then pauses until "scan_running" arrives on
 * the "qr_scan" bus (MainPresenter sends it once the product lookup has finished).
 */
@RuntimePermissions
class QRCodeScannerFragment : SimpleFragment() {

    /**
     * REQUEST_PICK_IMAGE is the request code onActivityResult matches. PICK_IMAGE_MAX_SIZE asks
     * the picker for at most that many pixels per side, so decodeQrCode's pixel array stays near
     * 1024 × 1024 = 1,048,576 ints.
     */
    companion object {
        private const val REQUEST_PICK_IMAGE = 101
        private const val PICK_IMAGE_MAX_SIZE = 1024
    }

    @BindView(R.id.barcode_scanner)
    lateinit var barcodeView: DecoratedBarcodeView
    @BindView(R.id.btn_select_image)
    lateinit var btnSelectImage: Button

    /**
     * Camera access was granted and the view decodes continuously.
     */
    private var isScanInited = false
    /**
     * False from a published code until "scan_running" comes back; codes read meanwhile are dropped.
     */
    private var isScanRunning = true
    /**
     * Kept so onDestroyView can remove exactly this subscription from the bus.
     */
    private var scanRunningDisposable: Disposable? = null

    /**
     * Called for each decoded frame. While a code is being looked up, repeats of it and any other
     * code are dropped, as are results without text.
     */
    private val barcodeCallback = BarcodeCallback { result ->
        val text = result?.text
        if (!isScanRunning || text.isNullOrEmpty()) return@BarcodeCallback
        publishCode(text)
    }

    override fun getLayoutId(): Int = R.layout.fragment_qr_scanner

    override fun initEventAndData() {
        btnSelectImage.setOnClickListener { selectImageWithPermissionCheck() }
        // Only true acts; a false value leaves scanning paused.
        scanRunningDisposable = RxBus.get("qr_scan")?.subscribe<Boolean>("scan_running", Consumer {
            if (it == true) {
                isScanRunning = true
                resumeCamera()
            }
        })
        // Runs initScan at once if CAMERA is granted; otherwise it shows the rationale or asks the
        // system first. Until then isScanInited stays false and resumeCamera does nothing.
        initScanWithPermissionCheck()
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun initScan() {
        barcodeView.setStatusText(getString(R.string.scanner_qr_hint))
        barcodeView.decodeContinuous(barcodeCallback)
        // Set before resumeCamera, whose first check it is; otherwise the camera would not start
        // here.
        isScanInited = true
        resumeCamera()
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    fun showRationaleForCamera(request: PermissionRequest) {
        showRationaleDialog(R.string.scanner_camera_rationale, request)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraDenied() {
        ToastUtils.showShort(R.string.scanner_camera_denied)
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        ToastUtils.showShort(R.string.scanner_camera_never_ask)
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun selectImage() {
        // The square, size-capped result comes back to onActivityResult under REQUEST_PICK_IMAGE.
        ImagePicker.with(this)
                .cropSquare()
                .maxResultSize(PICK_IMAGE_MAX_SIZE, PICK_IMAGE_MAX_SIZE)
                .start(REQUEST_PICK_IMAGE)
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showRationaleForStorage(request: PermissionRequest) {
        showRationaleDialog(R.string.scanner_storage_rationale, request)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onStorageDenied() {
        ToastUtils.showShort(R.string.scanner_storage_denied)
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun onStorageNeverAskAgain() {
        ToastUtils.showShort(R.string.scanner_storage_never_ask)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routed to the dispatcher, which calls the handlers above.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, a cancelled pick or a result without data end here with no message.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val bitmap = readBitmap(data)
        if (bitmap == null) {
            ToastUtils.showShort(R.string.scanner_image_unreadable)
            return
        }
        // An unreadable file and an image without a code get different toasts. A found code is
        // handled just like a camera read, including the pause until "scan_running".
        val text = decodeQrCode(bitmap)
        if (text.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.scanner_qr_not_found)
        } else {
            publishCode(text)
        }
    }

    override fun onResume() {
        super.onResume()
        resumeCamera()
    }

    override fun onPause() {
        super.onPause()
        if (isScanInited) barcodeView.pause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The camera runs only while this tab is shown.
        if (hidden) {
            if (isScanInited) barcodeView.pause()
        } else {
            resumeCamera()
        }
    }

    override fun onDestroyView() {
        RxBus.get("qr_scan")?.unSubscribeDisposable(scanRunningDisposable)
        scanRunningDisposable = null
        // Clearing isScanInited means a recreated view must run initScan again before the camera
        // can resume.
        if (isScanInited) barcodeView.pause()
        isScanInited = false
        super.onDestroyView()
    }

    private fun resumeCamera() {
        // All four must hold: permission granted, no lookup pending, fragment resumed and tab
        // shown. If "scan_running" arrives while the tab is hidden, the flag is set but the camera
        // stays paused until onHiddenChanged(false).
        if (isScanInited && isScanRunning && isResumed && !isHidden) {
            barcodeView.resume()
        }
    }

    private fun publishCode(text: String) {
        // The flag is cleared first, so barcodeCallback ignores any frames the camera still
        // delivers before the pause.
        isScanRunning = false
        if (isScanInited) barcodeView.pause()
        RxBus.get("scan")?.publish("scan_qr", text)
    }

    /**
     * The picked image comes back as a content or file Uri in the result's data.
     */
    private fun readBitmap(data: Intent): Bitmap? {
        return try {
            val uri = data.data
            if (uri != null) {
                // use closes the stream. A provider that gives no stream yields null, which the
                // caller reports as unreadable.
                mContext.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } else {
                // Without a Uri the picker's file path is tried; any exception from either read
                // also ends as null.
                ImagePicker.getFilePath(data)?.let { BitmapFactory.decodeFile(it) }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the text of a QR (or other) code found in the bitmap, or null when there is none.
     */
    private fun decodeQrCode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // Luminance is taken from the ARGB pixels, then locally thresholded into black and white,
        // which is what the reader scans.
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        val reader = MultiFormatReader()
        return try {
            // MultiFormatReader tries each format it supports; TRY_HARDER spends more time
            // searching, which suits a single still image.
            reader.decode(binaryBitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: NotFoundException) {
            // Only "nothing found" becomes null. The finally block resets the reader on both
            // paths.
            null
        } finally {
            reader.reset()
        }
    }
}
