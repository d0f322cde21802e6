package com.obmetia.cdflehu.barscan

import android.app.Activity

/**
 * Settings of one scan, made by ScanCodeConfig.create and read by ScanCodeAnalyzer: the scan
 * view style, whether a beep sounds on a hit, and which kinds of code to decode.
 */
class ScanCodeModel(val activity: Activity) {

    var style: Int = ScanCodeConfig.STYLE_NORMAL
        private set
    var isPlayAudio: Boolean = true
        private set
    var scanMode: Int = ScanCodeConfig.SCAN_MODE_ALL
        private set

    fun setStyle(style: Int) = apply { this.style = style }

    fun setPlayAudio(playAudio: Boolean) = apply { isPlayAudio = playAudio }

    fun setScanMode(scanMode: Int) = apply { this.scanMode = scanMode }

    fun buidler() = ScanCodeConfig(this)
}
