/*
 * Builds the DoKit debugging panel for the given application and registers three custom kits
 * alongside DoKit's own tools.
 */
package com.obmetia.cdflehu.debugtool

import android.app.Application

import com.obmetia.cdflehu.debugtool.ui.AppDebugKit
import com.obmetia.cdflehu.debugtool.ui.AppRequestLogKit
import com.obmetia.cdflehu.debugtool.ui.TokenDebugKit
import com.didichuxing.doraemonkit.DoKit
import com.didichuxing.doraemonkit.kit.AbstractKit

object DokitManager {
    fun init(context: Application) {
        // These kits are handed to DoKit through customKits in this order.
        val mKits = arrayListOf<AbstractKit>(AppDebugKit(), AppRequestLogKit(), TokenDebugKit())
        DoKit.Builder(context)
            .productId("YOUR_DOKIT_PRODUCT_ID")
            .customKits(mKits)
            .build()
    }
}
