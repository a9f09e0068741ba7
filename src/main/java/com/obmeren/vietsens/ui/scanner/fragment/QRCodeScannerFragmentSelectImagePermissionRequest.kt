/*
 * Holds the storage request in wait while its rationale is on screen. proceed asks again with the
 * select-image code, and cancel reports a denial. The fragment is held weakly, so neither call
 * does anything once it is gone.
 */
package com.obmeren.vietsens.ui.scanner.fragment

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class QRCodeScannerFragmentSelectImagePermissionRequest(target: QRCodeScannerFragment) : PermissionRequest {

    private val weakTarget: WeakReference<QRCodeScannerFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_SELECTIMAGE, REQUEST_SELECTIMAGE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onStorageDenied()
    }
}
