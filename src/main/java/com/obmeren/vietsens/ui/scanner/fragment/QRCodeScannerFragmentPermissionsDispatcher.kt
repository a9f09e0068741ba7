/*
 * Runs the fragment's QR scanning and image picking only once camera or storage permission is
 * held. Each entry point either calls the action at once, shows a rationale that carries a retry
 * object, or asks the system with its own request code. onRequestPermissionsResult matches that
 * code back to the same action, or to the fragment's never-ask-again or denied handler.
 */
@file:JvmName("QRCodeScannerFragmentPermissionsDispatcher")

package com.obmeren.vietsens.ui.scanner.fragment

import android.Manifest
import permissions.dispatcher.PermissionUtils

/**
 * Request codes must stay distinct; the result handler routes on them.
 */
internal const val REQUEST_INITSCAN = 0
internal const val REQUEST_SELECTIMAGE = 1

/**
 * Scanning needs only CAMERA, and image picking needs only READ_EXTERNAL_STORAGE, so each check
 * involves exactly one permission.
 */
internal val PERMISSION_INITSCAN = arrayOf(Manifest.permission.CAMERA)
internal val PERMISSION_SELECTIMAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

fun QRCodeScannerFragment.initScanWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_INITSCAN)) {
        initScan()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITSCAN)) {
        showRationaleForCamera(QRCodeScannerFragmentInitScanPermissionRequest(this))
    } else {
        requestPermissions(PERMISSION_INITSCAN, REQUEST_INITSCAN)
    }
}

fun QRCodeScannerFragment.selectImageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_SELECTIMAGE)) {
        selectImage()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SELECTIMAGE)) {
        showRationaleForStorage(QRCodeScannerFragmentSelectImagePermissionRequest(this))
    } else {
        requestPermissions(PERMISSION_SELECTIMAGE, REQUEST_SELECTIMAGE)
    }
}

/**
 * Request codes other than these two are ignored. After a refusal, a false rationale check means
 * the user blocked further prompts, so that case goes to the never-ask-again handler rather than
 * the plain denied one.
 */
fun QRCodeScannerFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_INITSCAN -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                initScan()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITSCAN)) {
                onCameraNeverAskAgain()
            } else {
                onCameraDenied()
            }
        }
        REQUEST_SELECTIMAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                selectImage()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SELECTIMAGE)) {
                onStorageNeverAskAgain()
            } else {
                onStorageDenied()
            }
        }
    }
}
