/*
 * Shrinks the font of a TextView so wrapped text fits on one line, and can optionally size and
 * draw the text by its glyph bounds to drop font padding. onMeasure measures normally and then
 * lets setSaleFontSize rescale and remeasure. With isRemoveFontPadding, the measured size becomes
 * the text's tight bounds plus one pixel above and below, and onDraw paints the text itself from
 * the same bounds. A size given in sp is applied as dp.
 */
package com.obmetia.cdflehu.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

class AutoSizeTextView : AppCompatTextView {

    /**
     * The view's own paint, so bounds use the current text size and typeface.
     */
    private val mPaint: Paint
    var isRemoveFontPadding: Boolean = false

    private val mBounds = Rect()
    private val padding = 1

    constructor(context: Context?) : super(context!!) {
        mPaint = paint
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        mPaint = paint
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    ) {
        mPaint = paint
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setSaleFontSize(widthMeasureSpec, heightMeasureSpec)
        if (isRemoveFontPadding) {
            calculateTextParams()
            // Bounds left 1, right 51, top -20, bottom 5 give 50 x 27.
            setMeasuredDimension(
                mBounds.right - mBounds.left, -mBounds.top + mBounds.bottom + padding * 2
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (isRemoveFontPadding) {
            drawText(canvas)
        } else {
            super.onDraw(canvas)
        }
    }

    /**
     * 多行时按各行宽度之和缩放字号，使文字排成一行
     */
    private fun setSaleFontSize(
        widthMeasureSpec: Int, heightMeasureSpec: Int
    ) {
        // Skipped until a measure has produced a width and a layout.
        if (measuredWidth != 0) {
            val lineCount = layout.lineCount
            if (lineCount > 1) {
                val horizontalPadding = paddingLeft + paddingRight
                var totalLineWidth = 0.0f
                if (lineCount > 0) {
                    for (i in 0 until lineCount) {
                        val lineWidth = layout
                            .getLineWidth(i)
                        totalLineWidth += horizontalPadding + lineWidth
                    }
                }
                val standardLineWidth = measuredWidth.toFloat()
                // Width 200, lines of 150 and 90 with 10 padding give total 260 and scale about
                // 0.77, so 40px becomes about 30.8px.
                val scale = standardLineWidth / totalLineWidth
                val fontSize = textSize
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * scale)
                // Remeasuring runs onMeasure again, so scaling can repeat while the text still
                // wraps.
                measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    private fun calculateTextParams(): String {
        val text = text.toString()
        val textLength = text.length
        mPaint.getTextBounds(text, 0, textLength, mBounds)
        if (textLength == 0) {
            // Forces zero width for empty text.
            mBounds.right = mBounds.left
        }
        return text
    }

    private fun drawText(canvas: Canvas) {
        val text = calculateTextParams()
        val left = mBounds.left
        // Baseline ends at -top + 1, so the glyph top sits at y = padding and the glyph's left
        // edge at x = 0.
        val bottom = mBounds.bottom + 1
        mBounds.offset(-mBounds.left, -mBounds.top + padding)
        mPaint.isAntiAlias = true
        // Read on every draw, so state colour changes apply.
        mPaint.color = currentTextColor
        canvas.drawText(text, (-left).toFloat(), (mBounds.bottom - bottom + padding).toFloat(), mPaint)
    }

    /**
     * Text ignores the system font scale: a size in sp is set as the same size in dp. The shared
     * Resources are left alone.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(if (unit == TypedValue.COMPLEX_UNIT_SP) TypedValue.COMPLEX_UNIT_DIP else unit, size)
    }
}
