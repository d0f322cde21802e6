/*
 * Animates a ViewPager2 to a target page over a chosen duration by driving a fake drag from a
 * ValueAnimator. The animator's start and end callbacks wrap the drag in beginFakeDrag and
 * endFakeDrag. Each frame feeds only the pixel change since the previous frame, tracked in
 * previousValue. transformer installs a composite page transformer that wraps ViewPagerOverlay.
 */
package com.obmetia.cdflehu.base.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.obmetia.cdflehu.base.widget.viewpager2.ViewPagerOverlay

object Viewpager2Helper {

    /**
     * Holds the animated offset already applied as drag. It is reset to 0 at the start of each
     * setCurrentItem.
     */
    private var previousValue = 0

    fun setCurrentItem(pager:ViewPager2, item: Int, duration: Long) {
        previousValue = 0
        val pxToDrag = pager.width
        val currentItem = pager.currentItem
        // Example: with a width of 1080, going from page 1 to page 3 gives 2160 px; moving back to
        // an earlier page gives a negative total.
        val totalDragPx = pxToDrag * (item - currentItem)
        val animator = ValueAnimator.ofInt(0, totalDragPx)
        animator.addUpdateListener { animation ->
            val currentValue = animation.animatedValue as Int
            var currentPxToDrag = (currentValue - previousValue).toFloat()
            // The delta is negated because a negative fake drag moves toward the next page and a
            // positive one toward the previous page.
            pager.fakeDragBy(-currentPxToDrag)
            previousValue = currentValue
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                pager.beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator?) {
                pager.endFakeDrag()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = duration
        animator.start()
    }

    fun transformer(pager:ViewPager2){
        val compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(ViewPagerOverlay())
        pager.setPageTransformer(compositePageTransformer)
    }
}
