package com.obmetia.cdflehu.barscan

import android.app.Activity
import android.graphics.Rect
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.obmetia.cdflehu.barscan.iface.OnScancodeListener

/**
 * CameraX analyzer that decodes codes from the luminance plane of each preview frame with zxing.
 * Only the part of the frame under scanRect (in screen pixels) is decoded, the whole frame when
 * there is no rect. A hit is passed to the listener on the analyzer's thread.
 */
class ScanCodeAnalyzer(
    private val activity: Activity,
    private val model: ScanCodeModel,
    private val scanRect: Rect?,
    private val listener: OnScancodeListener
) : ImageAnalysis.Analyzer {

    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to DecodeFormatManager.formatsOf(model.scanMode).toList(),
                DecodeHintType.CHARACTER_SET to "UTF-8"
            )
        )
    }

    private companion object {
        // One generator shared by every analyzer for the life of the process.
        private val toneGenerator: ToneGenerator? by lazy {
            try {
                ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun analyze(image: ImageProxy) {
        try {
            val result = decode(image) ?: return
            if (model.isPlayAudio) toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
            listener.onBackCode(result)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            image.close()
        }
    }

    private fun decode(image: ImageProxy): Result? {
        val plane = image.planes[0]
        val buffer = plane.buffer.also { it.rewind() }
        val rowStride = plane.rowStride
        val width = image.width
        val height = image.height
        val raw = ByteArray(buffer.remaining()).also { buffer.get(it) }
        // Packs the Y rows tightly, dropping the row padding.
        var luminance = ByteArray(width * height)
        for (row in 0 until height) {
            System.arraycopy(raw, row * rowStride, luminance, row * width, minOf(width, raw.size - row * rowStride))
        }
        var frameWidth = width
        var frameHeight = height
        // Turns the frame upright, so it matches the screen the scan rect was measured on.
        if (image.imageInfo.rotationDegrees % 180 != 0) {
            luminance = rotate90(luminance, width, height)
            frameWidth = height
            frameHeight = width
        }
        val crop = cropRect(frameWidth, frameHeight)
        val source = PlanarYUVLuminanceSource(
            luminance, frameWidth, frameHeight,
            crop.left, crop.top, crop.width(), crop.height(), false
        )
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: Exception) {
            null
        } finally {
            reader.reset()
        }
    }

    /** scanRect scaled from screen pixels to the frame, or the whole frame. */
    private fun cropRect(frameWidth: Int, frameHeight: Int): Rect {
        val full = Rect(0, 0, frameWidth, frameHeight)
        val rect = scanRect ?: return full
        if (rect.isEmpty) return full
        val metrics = activity.resources.displayMetrics
        val scaleX = frameWidth.toFloat() / metrics.widthPixels
        val scaleY = frameHeight.toFloat() / metrics.heightPixels
        val mapped = Rect(
            (rect.left * scaleX).toInt(), (rect.top * scaleY).toInt(),
            (rect.right * scaleX).toInt(), (rect.bottom * scaleY).toInt()
        )
        return if (mapped.intersect(full) && !mapped.isEmpty) mapped else full
    }

    private fun rotate90(data: ByteArray, width: Int, height: Int): ByteArray {
        val rotated = ByteArray(data.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                rotated[x * height + height - y - 1] = data[y * width + x]
            }
        }
        return rotated
    }
}
