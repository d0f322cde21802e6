/*
 * Callback interface through which an implementer receives a decoded ZXing Result.
 */
package com.obmetia.cdflehu.barscan.iface

import com.google.zxing.Result

interface OnScancodeListener {
    fun onBackCode(result: Result)
}
