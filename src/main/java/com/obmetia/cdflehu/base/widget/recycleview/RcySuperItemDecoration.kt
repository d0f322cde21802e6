/*
 * Only LinearLayoutManager orientation is checked, so a grid counts by its orientation and any
 * other manager counts as vertical. getItemOffsets reserves dividerHeight px after each item but
 * the last: below it when vertical, to its right when horizontal. onDraw then fills that gap for
 * each attached child, so the two methods must agree on which items count as last.
 */
package com.obmetia.cdflehu.base.widget.recycleview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A divider line of [dividerHeight] px in [dividerColor] between the items of a list, inset by [inset] px from both ends; there is no line after the last item. */
class RcySuperItemDecoration(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val inset: Int,
    private val dividerHeight: Int,
    dividerColor: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = dividerColor
    }

    /**
     * A null or non-linear layout manager makes this false.
     */
    private fun isHorizontal(parent: RecyclerView): Boolean =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        // NO_POSITION, for example for a view being removed, counts as last and gets no divider.
        // With 5 items only index 4 is last.
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A height of zero or less reserves no space, and onDraw draws nothing either.
        if (dividerHeight <= 0 || isLast(view, parent)) return
        if (isHorizontal(parent)) {
            outRect.right = dividerHeight
        } else {
            outRect.bottom = dividerHeight
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (dividerHeight <= 0) return
        val horizontal = isHorizontal(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // This is the same test as in getItemOffsets, so no bar is painted where no gap was
            // reserved.
            if (isLast(child, parent)) continue
            if (horizontal) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The bar starts after the right margin and follows translationX, so it stays next
                // to the item while the item animates.
                val left = child.right + params.rightMargin + child.translationX
                canvas.drawRect(
                    left,
                    (parent.paddingTop + inset).toFloat(),
                    left + dividerHeight,
                    (parent.height - parent.paddingBottom - inset).toFloat(),
                    paint
                )
            } else {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The same as the horizontal case, turned vertical: the line follows the bottom
                // margin and translationY, and its ends are inset from the parent's left and right
                // padding.
                val top = child.bottom + params.bottomMargin + child.translationY
                canvas.drawRect(
                    (parent.paddingLeft + inset).toFloat(),
                    top,
                    (parent.width - parent.paddingRight - inset).toFloat(),
                    top + dividerHeight,
                    paint
                )
            }
        }
    }
}
