/*
 * Declares an empty view and presenter pair that only inherits BaseView and BasePresenter.
 */
package com.obmeren.vietsens.base.scanner

import com.obmeren.vietsens.base.BasePresenter
import com.obmeren.vietsens.base.BaseView

interface ScannerMainContact {
    interface View : BaseView {
    }
    interface Presenter : BasePresenter<View> {
    }
}
