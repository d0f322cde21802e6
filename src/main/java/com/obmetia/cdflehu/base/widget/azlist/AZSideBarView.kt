/*
 * Lays 27 labels evenly over the view's height in a 20dp column at the right edge inside the
 * padding. A touch that starts in the column claims the gesture from the parent. While the finger
 * moves, the label under it is highlighted with a filled circle and reported once per change.
 * Lifting or cancelling clears the highlight and reports nothing.
 */
package com.obmetia.cdflehu.base.widget.azlist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/** A letter index bar: A to Z and # in a column at the view's end edge; touching or sliding over a letter reports it to the OnLetterChangeListener. */
class AZSideBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnLetterChangeListener {
        fun onLetterChange(letter: String)
    }

    /**
     * 27 entries; index 26 is "#".
     */
    private val letters = ('A'..'Z').map { it.toString() } + "#"

    /**
     * Drawing and touch use the column width, while itemHeight only sets the wanted height in
     * onMeasure.
     */
    private val columnWidth = dp(20f)
    private val itemHeight = dp(16f)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = COLOR_SELECTED_BACKGROUND
    }

    private var listener: OnLetterChangeListener? = null

    /** Index of the letter under the finger, or -1 when nothing is touched. */
    private var selectedIndex = -1

    fun setOnLetterChangeListener(listener: OnLetterChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2 with no padding the wanted size is 40 by 864 px (16dp × 27). resolveSize
        // lets an exact or smaller at-most spec win.
        val wantedWidth = columnWidth.toInt() + paddingLeft + paddingRight
        val wantedHeight = (itemHeight * letters.size).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(wantedWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rows come from the real height, not itemHeight. The height is 0 before layout, so
        // nothing is drawn.
        val rowHeight = rowHeight()
        if (rowHeight <= 0f) return
        val centerX = columnRight() - columnWidth / 2f
        val metrics = textPaint.fontMetrics
        letters.forEachIndexed { index, letter ->
            val centerY = paddingTop + rowHeight * index + rowHeight / 2f
            if (index == selectedIndex) {
                // The radius is half the smaller of column width and row height, so the circle
                // stays within its row.
                canvas.drawCircle(centerX, centerY, minOf(columnWidth, rowHeight) / 2f, selectedPaint)
                // Colour and bold are set for every label because one Paint is shared by all of
                // them.
                textPaint.color = COLOR_SELECTED_TEXT
                textPaint.isFakeBoldText = true
            } else {
                textPaint.color = COLOR_TEXT
                textPaint.isFakeBoldText = false
            }
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres the glyph on centerY.
            canvas.drawText(letter, centerX, centerY - (metrics.ascent + metrics.descent) / 2f, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch that starts beside the letter column is left to the views below.
                if (event.x < columnRight() - columnWidth) return false
                // Without this, a scrolling parent could take the slide over as its own scroll.
                parent?.requestDisallowInterceptTouchEvent(true)
                // Returning true on DOWN is needed to receive the MOVE and UP events that follow.
                select(indexAt(event.y))
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // y outside the view is clamped, so sliding past the ends keeps "A" or "#".
                select(indexAt(event.y))
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedIndex = -1
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun select(index: Int) {
        // MOVE events arrive many times per row, and this guard keeps the listener to one call per
        // new letter.
        if (index == selectedIndex) return
        selectedIndex = index
        invalidate()
        listener?.onLetterChange(letters[index])
    }

    private fun indexAt(y: Float): Int {
        val rowHeight = rowHeight()
        // Before layout every y maps to index 0, "A".
        if (rowHeight <= 0f) return 0
        // Height 540 with no padding gives rows of 20. y = 105 maps to index 5, "F". y = 700 maps
        // to 35, clamped to 26, "#".
        return ((y - paddingTop) / rowHeight).toInt().coerceIn(0, letters.size - 1)
    }

    /** Rows share the height the view was given, so a taller view spreads the letters out. */
    private fun rowHeight(): Float = (height - paddingTop - paddingBottom).toFloat() / letters.size

    private fun columnRight(): Float = (width - paddingRight).toFloat()

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    private companion object {
        val COLOR_TEXT = Color.parseColor("#666666")
        val COLOR_SELECTED_TEXT = Color.WHITE
        val COLOR_SELECTED_BACKGROUND = Color.parseColor("#DB322E")
    }
}
