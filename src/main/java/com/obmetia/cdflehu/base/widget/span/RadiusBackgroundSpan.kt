/*
 * Replaces a text range with the same text on a rounded background of one color, with an optional
 * own text color and size. A value of 0 for either keeps the paint's setting. getSize measures the
 * text and stores the span width in mSize, and draw reuses it, so draw depends on getSize having
 * run first.
 */
package com.obmetia.cdflehu.base.widget.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import com.obmetia.cdflehu.base.util.getDp

class RadiusBackgroundSpan(private val mBgColor:Int,private val mTextColor:Int=0,private val fontSize:Float=0f,private val mRadius:Int):ReplacementSpan() {
    private var mSize = 0
      var paddingLeft = getDp(4)
       var paddingRight = getDp(4)
        var paddingTop = getDp(2)
        var paddingBottom = getDp(2)
    private var oval: RectF? = null
    private var tempColor = 0
    private var tempTextSize = 0f

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if(mTextColor != 0){
            paint.color = mTextColor
        }
        if(fontSize != 0f){
            paint.textSize = fontSize
        }
        val width = paint.measureText(text, start, end)
        // The radius is added on both sides, plus padding. Text 40 wide with radius 6 and paddings
        // 4 and 4 gives 60.
        mSize = (mRadius * 2 + width).toInt() + paddingLeft + paddingRight
        return mSize
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        tempColor = paint.color
        tempTextSize = paint.textSize
        paint.color = mBgColor
        if(fontSize != 0f){
            paint.textSize = fontSize
        }
        paint.isAntiAlias = true
        // ascent is negative, so the box runs from above the glyphs to below the descent, widened
        // by the vertical padding.
        oval = RectF(x, y + paint.ascent() - paddingTop, x + mSize, y + paint.descent() + paddingBottom)
        canvas.drawRoundRect(oval!!, mRadius.toFloat(), mRadius.toFloat(),paint)
        if(mTextColor != 0){
            paint.color = mTextColor
        }
        if(fontSize != 0f){
            paint.textSize = fontSize
        }
       // Text starts after the radius and the left padding. The paint's saved color and size are
       // restored afterwards.
       canvas.drawText(text, start, end, x+mRadius+paddingLeft, y.toFloat(), paint)
       paint.color = tempColor
       paint.textSize = tempTextSize
    }
}
