/*
 * Draws a check mark as one 18dp image inside a FrameLayout. Its background swaps between an
 * outline circle and a filled circle as isChecked changes. Every constructor calls initView to add
 * the image, and callers toggle isChecked themselves.
 */
package com.obmetia.cdflehu.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.getDp

class CCheckBox : FrameLayout {

    private var img: AppCompatImageView? = null

    var isChecked: Boolean = false
        set(value) {
            // Setting the same value does nothing.
            if (field != value) {
                field = value
                updateImgBg(value)
            }
        }

    constructor(context: Context) : super(context) {
        initView()
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }


    /**
     * Public, so calling it again adds another image and img then points to the newest one.
     */
    fun initView() {
        img = AppCompatImageView(context).apply {
            setBackgroundResource(R.drawable.svg_icon_circle)
            addView(this, LayoutParams(18.getDp(), 18.getDp()))
        }
    }

    private fun updateImgBg(isChecked: Boolean) {
        if (isChecked) {
            img?.setBackgroundResource(R.drawable.svg_icon_circle_fill)
        } else {
            img?.setBackgroundResource(R.drawable.svg_icon_circle)
        }
    }

}
