/*
 * Null-tolerant helpers for Android views: resizing and margins through layout params, hiding
 * truncated text, clearing click handling, and scrolling a NestedScrollView to a child. They also
 * select pages in both ViewPager types with bounds checks and run an action on the view's message
 * queue. Layout changes take effect by assigning layoutParams back to the view, which makes it
 * request a new layout.
 */
package com.obmetia.cdflehu.base.extension

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.obmetia.cdflehu.base.util.BaseCommonUtils

fun View.setViewSize(width: Int, height: Int) {
    // A view with no params yet receives new FrameLayout params of the given size; otherwise the
    // existing params are edited in place.
    if (layoutParams == null) {
        layoutParams = FrameLayout.LayoutParams(width, height)
        return
    }
    layoutParams.width = width
    layoutParams.height = height
    // Reassigning the same object runs the setter, which makes the view relayout at the new size.
    layoutParams = layoutParams
}

fun TextView.setAutoHideTextView() {
    layout?.apply {
        // Before the first layout pass, layout is null and nothing changes; afterwards the view is
        // hidden when its last line is ellipsized, meaning the text did not fit.
        if (lineCount>0) {
            val lastLineEllipsisCount = getEllipsisCount(lineCount - 1)
            visibility = if (lastLineEllipsisCount > 0) View.GONE else View.VISIBLE
        }
    }
}

fun View?.setMargin(start: Int,top: Int,end: Int,bottom: Int) {
    this?:return
    val marginParams = layoutParams
    // Params that are not margin params stay as they were but are still reassigned.
    if (marginParams is ViewGroup.MarginLayoutParams) {
        marginParams.setMargins(start, top, end, bottom)
    }
    layoutParams = marginParams
}

fun View?.setMargin(value: Int, direction: Int) {
    this?:return
    val marginParams = layoutParams
    if (marginParams is ViewGroup.MarginLayoutParams) {
        // START is stored as the left margin and END as the right margin; any other direction
        // value changes nothing.
        when(direction) {
            Gravity.LEFT-> {
                marginParams.leftMargin = value
            }
            Gravity.RIGHT-> {
                marginParams.rightMargin = value
            }
            Gravity.TOP-> {
                marginParams.topMargin = value
            }
            Gravity.BOTTOM-> {
                marginParams.bottomMargin = value
            }
            Gravity.START-> {
                marginParams.leftMargin = value
            }
            Gravity.END-> {
                marginParams.rightMargin = value
            }
        }
    }
    layoutParams = marginParams
}

fun View?.clearClick() {
    this?:return
    // setOnClickListener marks the view clickable even for a null listener, so isClickable is
    // cleared afterward.
    setOnClickListener(null)
    isClickable = false
}

/**
 * Scrolls so that [childView] sits around the golden-ratio point of the screen height.
 */
fun NestedScrollView?.smoothView2GoldenSection(childView: View?) {
    this?:return
    childView?: return
    // A child below one screen height is placed 38.2% down the screen, otherwise at 61.8%; e.g.
    // with a 2000px screen and child top 2500, the target is 2500 - 764 = 1736.
    if (childView.top > BaseCommonUtils.getScreenH()) {
        smoothScrollTo(0, childView.top - (0.382 * BaseCommonUtils.getScreenH()).toInt())
    } else {
        smoothScrollTo(0, childView.top - (0.618 * BaseCommonUtils.getScreenH()).toInt())
    }
}

fun ViewPager?.setPosition(pos: Int, anim: Boolean = true) {
    this?:return
    if (pos < 0) return
    // Positions outside 0 until the page count are ignored, and a null adapter counts as 0 pages,
    // so nothing is selected; reselecting the current page is skipped.
    if (pos >= (this.adapter?.count?:0)) return
    if (this.currentItem == pos) return
    this.setCurrentItem(pos, anim)
}

fun ViewPager2?.setPosition(pos: Int, anim: Boolean = true) {
    this?:return
    if (pos < 0) return
    // Uses the same bounds rules as the ViewPager version, reading itemCount from the RecyclerView
    // adapter.
    if (pos >= (this.adapter?.itemCount?:0)) return
    if (this.currentItem == pos) return
    this.setCurrentItem(pos, anim)
}

fun NestedScrollView?.smoothView2Top(childView: View?) {
    this?:return
    childView?:return
    // Aligns the child's top edge with the top of the scroll view's viewport.
    smoothScrollTo(0,childView.top)
}

inline fun View.doOnPost(crossinline action: () -> Unit) {
    // The action runs later from the view's message queue, not during this call.
    post(object : Runnable {
        override fun run() {
            this@doOnPost.removeCallbacks(this)
            action.invoke()
        }
    })
}
