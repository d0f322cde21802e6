/*
 * Draws a row of dot images, one per carousel page, enabling only the dot of the current page so
 * the selector drawable can mark it. The caller must set mCount, because setViewPager2 only
 * listens for page changes and never reads a page count. Each change of mCount or of the selected
 * page rebuilds every dot through update.
 */
package com.obmetia.cdflehu.shopguide.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.shopguide.R

/**
 *轮播图圈圈指示器
 */
class ImageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var mViewPager: ViewPager2? = null
    /**
     * The setter rebuilds the dots at once, using whatever curPosition and margins are set at that
     * moment.
     */
    var mCount = 0
        set(value) {
            field = value
            update()
        }
    var curPosition = 0
    var leftMargin = 4.getDp()
    var rightMargin = 4.getDp()
    var drawableSelector: Int = R.drawable.img_indicator_selector


    init {
        update()
    }

    fun setViewPager2(viewPager: ViewPager2) {
        this.mViewPager = viewPager
        update()
        mViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The dots are rebuilt only when the selected page actually changes.
            override fun onPageSelected(position: Int) {
                if (curPosition != position) {
                    curPosition = position
                    update()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }

    /**
     * Old dots are removed before the early return, so a count of 0 or 1 leaves the indicator
     * empty. Every dot shares one LayoutParams object. For example, mCount 3 with curPosition 1
     * gives dots that are disabled, enabled, disabled.
     */
    fun update() {
        removeAllViews()
        val view = LinearLayout(context)
        view.gravity = Gravity.CENTER
        if (mCount == 0 || mCount == 1) return
        var margin = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        margin.leftMargin = leftMargin
        margin.rightMargin = rightMargin

        view.removeAllViews()
        if (mCount > 0) {
            repeat(mCount) {
                val img = ImageView(context)
                img.isEnabled = it == curPosition
                img.scaleType = ImageView.ScaleType.CENTER
                img.setImageResource(drawableSelector)
                img.layoutParams = margin
                view.addView(img)
            }
        }
        addView(view)
    }


}
