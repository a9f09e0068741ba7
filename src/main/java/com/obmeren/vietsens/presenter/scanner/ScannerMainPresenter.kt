/*
 * Ties the scanner screen's view contract to RxPresenter and adds no behaviour of its own.
 */
package com.obmeren.vietsens.presenter.scanner

import com.obmeren.vietsens.base.RxPresenter
import com.obmeren.vietsens.base.scanner.ScannerMainContact

class ScannerMainPresenter : RxPresenter<ScannerMainContact.View>(), ScannerMainContact.Presenter {

}
