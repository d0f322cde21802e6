package com.obmetia.cdflehu.base.widget.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose single line of text is trimmed to the ink of its glyphs, without the font's blank space above and below. */
class NoPaddingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val glyphBounds = Rect()

    /** Blank font space above the glyphs, in px; the text is drawn this much higher. */
    private var topGap = 0

    /** True while the raised text is drawn, so the TextView clip reaches down to the glyph bottoms. */
    private var shiftedDraw = false

    init {
        includeFontPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        topGap = 0
        val content = text?.toString().orEmpty()
        // Multi-line or empty text keeps the normal TextView height.
        if (content.isEmpty() || lineCount > 1) return
        paint.getTextBounds(content, 0, content.length, glyphBounds)
        val metrics = paint.fontMetricsInt
        val top = (glyphBounds.top - metrics.ascent).coerceAtLeast(0)
        val bottom = (metrics.descent - glyphBounds.bottom).coerceAtLeast(0)
        // An exact height is left to the TextView's own gravity.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            topGap = top
            setMeasuredDimension(measuredWidth, (measuredHeight - top - bottom).coerceAtLeast(0))
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (topGap == 0) {
            super.onDraw(canvas)
            return
        }
        val saveCount = canvas.save()
        canvas.translate(0f, -topGap.toFloat())
        shiftedDraw = true
        super.onDraw(canvas)
        shiftedDraw = false
        canvas.restoreToCount(saveCount)
    }

    override fun getExtendedPaddingBottom(): Int =
        if (shiftedDraw) super.getExtendedPaddingBottom() - topGap else super.getExtendedPaddingBottom()
}
