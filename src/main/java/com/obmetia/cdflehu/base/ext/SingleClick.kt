package com.obmetia.cdflehu.base.ext

import android.view.View
import com.obmetia.cdflehu.base.util.singleClick

/**
 * The throttled click of com.obmetia.cdflehu.base.util.singleClick (ViewOnClick.kt), under this package.
 */
inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    singleClick(time) { block(it) }
}
