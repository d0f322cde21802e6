/*
 * Clips everything the view paints, its background included, to a rectangle with 4 dp rounded
 * corners. onSizeChanged rebuilds the clip path for each new size, and draw applies that path
 * around the normal ImageView drawing.
 */
package com.obmetia.cdflehu.base.widget.roudimage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that clips its picture and background to rounded corners. */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Radius in px, fixed at construction: 4 dp is 12 px at density 3.
     */
    private val radius = CORNER_RADIUS_DP * resources.displayMetrics.density
    private val clipPath = Path()
    private val bounds = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        // Reset first, so the path holds only the rounded rectangle for the current size and not
        // those of earlier sizes.
        clipPath.reset()
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        // Before the first layout the path is empty, so nothing is clipped.
        if (clipPath.isEmpty) {
            super.draw(canvas)
            return
        }
        // Overriding draw rather than onDraw puts the background inside the clip too; save and
        // restore keep the clip from reaching later drawing on the same canvas.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    private companion object {
        const val CORNER_RADIUS_DP = 4f
    }
}
