/*
 * Draws a banner indicator as rounded rectangles separated by the config's indicator space, with
 * the current item wider and in the selected color. The init block sets a fixed config whose count
 * starts at 0, so nothing is measured or drawn until the count rises above 1. onMeasure sizes the
 * view to the same span that onDraw walks, and onDraw reuses one RectF across every draw.
 */
package com.obmetia.cdflehu.base.widget.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.BaseIndicator

/**
 *  矩形自定义指示器
 */
 class RectangleIndicator @JvmOverloads constructor(context: Context,attrs: AttributeSet? =null,defStyleAttr:Int =0):BaseIndicator(context,attrs,defStyleAttr) {
     var rectF: RectF

    init {
        val config = IndicatorConfig()
        config.setAttachToBanner(true)
        config.setHeight(getDp(3))
        config.setNormalWidth(getDp(8))
        config.setSelectedWidth(getDp(30))
        config.setCurrentPosition(0)
        config.setSelectedColor(ResourceUtils.getResColor(R.color.color_000000))
        config.setNormalColor(ResourceUtils.getResColor(R.color.color_cccccc))
        config.setRadius(getDp(1))
        config.setIndicatorSize(0)
        this.config = config
        rectF = RectF()
    }
    /**
     * The width counts one gap between each neighbouring pair and none after the last. With four
     * items, normal 8, selected 30 and space s, it is 8 × 3 + 30 + 3s.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize = config.getIndicatorSize()
        if (indicatorSize <= 1) {
            return
        }
        setMeasuredDimension(
            config.getNormalWidth() * (indicatorSize-1) + config.getSelectedWidth() + config.getIndicatorSpace() * (indicatorSize - 1)
            ,config.getHeight()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val indicatorSize: Int = config.getIndicatorSize()
        if (indicatorSize <= 1) {
            return
        }
        var left = 0
        var width: Int
        var right: Int
        for (position in 0 until indicatorSize) {
            mPaint.color =
                if (config.currentPosition == position) config.selectedColor else config.normalColor
            width = if (config.currentPosition == position)
                config.selectedWidth else config.normalWidth
            right = left + width
            rectF.set(
                left.toFloat(),
                0F,
                right.toFloat(),
                config.getHeight().toFloat()
            )
            canvas.drawRoundRect(
                rectF,
                config.getRadius().toFloat(),
                config.getRadius().toFloat(),
                mPaint
            )
            // The gap is added only between items, so the last right edge equals the measured
            // width.
            left = right + config.getIndicatorSpace()
        }
    }
}
