package com.obmetia.cdflehu.barscan.view.base

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view laid over the camera preview that marks where codes are read and animates while
 * scanning.
 */
abstract class BaseScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The scan frame in screen pixels, or null when the whole preview is scanned. */
    abstract fun getScanRect(): Rect?

    abstract fun startAnim()

    abstract fun pauseAnim()

    abstract fun cancelAnim()
}
