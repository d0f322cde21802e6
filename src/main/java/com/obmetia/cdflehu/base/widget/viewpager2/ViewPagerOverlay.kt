package com.obmetia.cdflehu.base.widget.viewpager2

import android.view.View

import androidx.viewpager2.widget.ViewPager2

// 定义一个 View 缩小的最小缩放比例
private const val MIN_SCALE = 1f

/** A page transformer that keeps the leaving page in place underneath while the next page slides over it; the page underneath shrinks towards MIN_SCALE as it is covered. */
class ViewPagerOverlay : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position > -1f && position < 0f) {
            // The page on the left stays where it is and lies below the page sliding in.
            val scale = MIN_SCALE + (1f - MIN_SCALE) * (1f + position)
            page.translationX = -position * page.width
            page.translationZ = -1f
            page.scaleX = scale
            page.scaleY = scale
        } else {
            // The current page, the page sliding in from the right and pages out of sight move
            // with the pager as usual.
            page.translationX = 0f
            page.translationZ = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        }
    }
}
