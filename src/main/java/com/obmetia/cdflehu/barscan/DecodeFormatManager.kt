package com.obmetia.cdflehu.barscan

import com.google.zxing.BarcodeFormat

/**
 * The barcode formats the scanner knows, split into one-dimensional (bar) codes and
 * two-dimensional codes.
 */
object DecodeFormatManager {

    /** 条形码 */
    val ONE_CODE: Set<BarcodeFormat> = setOf(
        BarcodeFormat.CODABAR,
        BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128,
        BarcodeFormat.EAN_8,
        BarcodeFormat.EAN_13,
        BarcodeFormat.ITF,
        BarcodeFormat.RSS_14,
        BarcodeFormat.RSS_EXPANDED,
        BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E,
        BarcodeFormat.UPC_EAN_EXTENSION
    )

    /** 二维码 */
    val TWO_CODE: Set<BarcodeFormat> = setOf(
        BarcodeFormat.QR_CODE,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.AZTEC,
        BarcodeFormat.PDF_417,
        BarcodeFormat.MAXICODE
    )

    /** The formats to decode in a ScanCodeConfig scan mode. */
    fun formatsOf(scanMode: Int): Set<BarcodeFormat> = when (scanMode) {
        ScanCodeConfig.SCAN_MODE_QR -> TWO_CODE
        ScanCodeConfig.SCAN_MODE_BAR -> ONE_CODE
        else -> ONE_CODE + TWO_CODE
    }
}
