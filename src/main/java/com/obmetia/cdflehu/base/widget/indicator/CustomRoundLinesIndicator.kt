/*
 * Draws a banner page indicator as a row of touching rounded bars, with the bar at the current
 * position drawn wider and in the selected color. The init block replaces the inherited indicator
 * config with fixed sizes, colors and a default count of three, and sets the shared paint to fill.
 * onMeasure and onDraw both read that config, so the measured width matches the total length that
 * the draw loop covers.
 */
package com.obmetia.cdflehu.base.widget.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.BaseIndicator

/**
 * Banner indicator drawn as adjoining rounded lines; the selected one is wider.
 */
class CustomRoundLinesIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    BaseIndicator(context, attrs, defStyleAttr) {

    init {
        val config = IndicatorConfig()
        config.setAttachToBanner(true)
        config.setHeight(getDp(3))
        config.setNormalWidth(getDp(12))
        config.setSelectedWidth(getDp(24))
        config.setCurrentPosition(0)
        config.setSelectedColor(ResourceUtils.getResColor(R.color.color_dddddd))
        config.setNormalColor(ResourceUtils.getResColor(R.color.bg_02_f5f5f5))
        config.setRadius(getDp(1))
        config.setIndicatorSize(3)
        this.config = config
        mPaint.let {
            it.style = Paint.Style.FILL
        }
    }

    /**
     * With fewer than two bars, the size from super.onMeasure is kept. Otherwise the width is
     * every normal bar plus one selected bar with no gaps, for example 12 × 2 + 24 = 48 for three
     * bars.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize: Int = config.indicatorSize
        if (indicatorSize <= 1) {
            return
        }

        setMeasuredDimension(
            config.normalWidth * (indicatorSize - 1) + config.selectedWidth,
            config.height
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val indicatorSize: Int = config.indicatorSize
        if (indicatorSize <= 1) {
            return
        }
        var left = 0
        var right: Int
        // Each bar starts where the previous one ended, so with position 0 selected, three bars
        // span 0–24, 24–36 and 36–48.
        for (i in 0 until indicatorSize) {
            if (config.currentPosition == i) {
                mPaint.color = config.selectedColor
            } else {
                mPaint.color = config.normalColor
            }
            val w = if (config.currentPosition == i)
                config.selectedWidth else config.normalWidth
            right = left + w
            val rect = RectF(
                left.toFloat(), 0f,
                right.toFloat(), config.height.toFloat()
            )
            canvas.drawRoundRect(
                rect, config.radius.toFloat(), config.radius.toFloat(),
                mPaint
            )
            left = right
        }
    }
}
