package com.obmetia.cdflehu.barscan.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import com.obmetia.cdflehu.barscan.view.base.BaseScanView

/**
 * The plain scan view: dims the preview outside a wide, centered frame, marks the frame's
 * corners and sweeps a line up and down inside it while scanning.
 */
class ScanNormalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseScanView(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    private val maskPaint = Paint().apply { color = Color.parseColor("#80000000") }

    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3A3A") }

    /** Position of the sweep line inside the frame, 0 at the top and 1 at the bottom. */
    private var lineFraction = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        interpolator = LinearInterpolator()
        addUpdateListener {
            lineFraction = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        setWillNotDraw(false)
        startAnim()
    }

    /**
     * The frame is 3/4 of the width wide, half as high as wide, centered. Before layout the
     * screen size stands in for the view's.
     */
    override fun getScanRect(): Rect {
        val viewWidth = if (width > 0) width else resources.displayMetrics.widthPixels
        val viewHeight = if (height > 0) height else resources.displayMetrics.heightPixels
        val frameWidth = viewWidth * 3 / 4
        val frameHeight = frameWidth / 2
        val left = (viewWidth - frameWidth) / 2
        val top = (viewHeight - frameHeight) / 2
        return Rect(left, top, left + frameWidth, top + frameHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = getScanRect()
        val w = width.toFloat()
        val h = height.toFloat()
        // mask around the frame
        canvas.drawRect(0f, 0f, w, frame.top.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), w, frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.bottom.toFloat(), w, h, maskPaint)
        // corners
        val len = 16 * density
        val thick = 3 * density
        val l = frame.left.toFloat()
        val t = frame.top.toFloat()
        val r = frame.right.toFloat()
        val b = frame.bottom.toFloat()
        canvas.drawRect(l, t, l + len, t + thick, cornerPaint)
        canvas.drawRect(l, t, l + thick, t + len, cornerPaint)
        canvas.drawRect(r - len, t, r, t + thick, cornerPaint)
        canvas.drawRect(r - thick, t, r, t + len, cornerPaint)
        canvas.drawRect(l, b - thick, l + len, b, cornerPaint)
        canvas.drawRect(l, b - len, l + thick, b, cornerPaint)
        canvas.drawRect(r - len, b - thick, r, b, cornerPaint)
        canvas.drawRect(r - thick, b - len, r, b, cornerPaint)
        // sweep line
        val lineY = t + thick + (b - t - 2 * thick) * lineFraction
        canvas.drawRect(l + thick, lineY, r - thick, lineY + 2 * density, linePaint)
    }

    override fun startAnim() {
        if (animator.isPaused) animator.resume() else if (!animator.isStarted) animator.start()
    }

    override fun pauseAnim() {
        animator.pause()
    }

    override fun cancelAnim() {
        animator.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }
}
