package com.obmetia.cdflehu.barscan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer

/**
 * Entry of the barcode scanner: create() starts the settings of a scan, start() opens a scanning
 * screen with them, and scanningImage() decodes a code from a picked picture.
 */
class ScanCodeConfig(val model: ScanCodeModel) {

    /** Opens the scanning screen cls with this scan's settings as extras. */
    fun start(cls: Class<out Activity>) {
        val intent = Intent(model.activity, cls).apply {
            putExtra(EXTRA_STYLE, model.style)
            putExtra(EXTRA_PLAY_AUDIO, model.isPlayAudio)
            putExtra(EXTRA_SCAN_MODE, model.scanMode)
        }
        model.activity.startActivity(intent)
    }

    companion object {
        const val STYLE_NORMAL = 1002

        /** Decode bar codes and two-dimensional codes. */
        const val SCAN_MODE_ALL = 0

        /** Decode two-dimensional codes only. */
        const val SCAN_MODE_QR = 1

        /** Decode bar codes only. */
        const val SCAN_MODE_BAR = 2

        const val EXTRA_STYLE = "scan_style"
        const val EXTRA_PLAY_AUDIO = "scan_play_audio"
        const val EXTRA_SCAN_MODE = "scan_mode"

        /** Longest side a picked picture is scaled down to before decoding. */
        private const val MAX_IMAGE_SIDE = 1600

        fun create(activity: Activity) = ScanCodeModel(activity)

        /**
         * The text of the first code found in the picture at uri, or null when there is none or
         * the picture cannot be read.
         */
        fun scanningImage(activity: Activity, uri: Uri): String? {
            val bitmap = loadBitmap(activity, uri) ?: return null
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            bitmap.recycle()
            val source = RGBLuminanceSource(width, height, pixels)
            val reader = MultiFormatReader().apply {
                setHints(
                    mapOf(
                        DecodeHintType.TRY_HARDER to true,
                        DecodeHintType.POSSIBLE_FORMATS to DecodeFormatManager.formatsOf(SCAN_MODE_ALL).toList(),
                        DecodeHintType.CHARACTER_SET to "UTF-8"
                    )
                )
            }
            val bitmaps = listOf(
                BinaryBitmap(HybridBinarizer(source)),
                BinaryBitmap(GlobalHistogramBinarizer(source))
            )
            for (binaryBitmap in bitmaps) {
                try {
                    return reader.decodeWithState(binaryBitmap).text
                } catch (e: Exception) {
                    // not found with this binarizer, try the next one
                } finally {
                    reader.reset()
                }
            }
            return null
        }

        private fun loadBitmap(activity: Activity, uri: Uri): Bitmap? = try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sampleSize = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_SIDE) sampleSize *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
