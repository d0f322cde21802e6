/*
 * Draws a banner page indicator as a row of flat bars, where the bar at the current position is
 * wider and drawn in the selected color. The constructor fills the inherited config with fixed dp
 * sizes and colors. The setters update both the local field and config, and redraw only when the
 * value changes. onMeasure and onDraw read only config, so both skip their work when there are
 * fewer than two indicators.
 */
package com.lxj.xpopup.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.lxj.xpopup.R
import com.lxj.xpopup.util.dp
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.BaseIndicator

class ImageRectangleIndicator : BaseIndicator {

    var rectF: RectF
    private var currentPosition = 0
    private var indicatorSize = 0

    constructor(context: Context?):this(context,null)
    constructor(context: Context?, attrs: AttributeSet?):this(context,attrs,0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr:Int):super(context, attrs,defStyleAttr){
        config = IndicatorConfig().apply {
            isAttachToBanner = true
            height  = 3.dp
            normalWidth= 8.dp
            selectedWidth =30.dp
            // Both fields are still 0 at this point, so config starts at position 0 with no
            // indicators until the setters or the banner change them.
            currentPosition = this@ImageRectangleIndicator.currentPosition
            // Colors are set only when a context is given; otherwise config keeps the colors
            // IndicatorConfig starts with.
            context?.let {
                selectedColor  = ContextCompat.getColor( it,R.color.color_db322e);
                normalColor  = ContextCompat.getColor( it,R.color.color_cccccc);
            }
            radius = 0
            indicatorSize = this@ImageRectangleIndicator.indicatorSize
        }
        rectF = RectF()

    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun setCurrentPosition(currentPosition: Int) {
        if (this.currentPosition != currentPosition) {
            this.currentPosition = currentPosition
            config.currentPosition = this.currentPosition
            invalidate()
        }
    }

    fun getIndicatorSize(): Int {
        return indicatorSize
    }

    fun setIndicatorSize(indicatorSize: Int) {
        if (this.indicatorSize != indicatorSize) {
            this.indicatorSize = indicatorSize
            config.indicatorSize = this.indicatorSize
            invalidate()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize: Int = config.indicatorSize
        // With zero or one indicator, the size from super.onMeasure stands.
        if (indicatorSize <= 1) {
            return
        }
        val indicatorSpace: Int = config.indicatorSpace
        // Width covers one selected bar plus the normal bars and the gaps between bars; for 5
        // indicators that is 4 × 8dp + 4 × indicatorSpace + 30dp.
        setMeasuredDimension(
            config.normalWidth * (indicatorSize - 1) + indicatorSpace * (indicatorSize - 1) + config.selectedWidth,
            config.height
        )
    }

    /**
     * draw indicator.
     *
     * @param canvas canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val indicatorSize: Int = config.indicatorSize
        if (indicatorSize <= 1) {
            return
        }
        // Each step advances left by the drawn width plus the gap, so the wider selected bar
        // shifts all later bars right and the row fills the measured width.
        var left = 0
        for (i in 0 until indicatorSize) {
            mPaint.color =
                if (config.currentPosition == i) config.selectedColor else config.normalColor
            val w = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            rectF.set(left.toFloat(), 0f, (left + w).toFloat(), config.height.toFloat())
            left += config.indicatorSpace + w
            // With the radius of 0 set in the constructor, these are drawn as plain rectangles.
            canvas.drawRoundRect(rectF, config.radius.toFloat(), config.radius.toFloat(), mPaint)
        }
    }
}
