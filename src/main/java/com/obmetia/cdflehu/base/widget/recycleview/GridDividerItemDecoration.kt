package com.obmetia.cdflehu.base.widget.recycleview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Even spacing for a grid: [space] px between neighbouring columns and between rows, none at the outer edges, so every cell keeps the same width. */
class GridDividerItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            val lookup = layoutManager.spanSizeLookup
            val spanIndex = lookup.getSpanIndex(position, spanCount)
            val spanSize = lookup.getSpanSize(position)
            val group = lookup.getSpanGroupIndex(position, spanCount)
            // Cell i of n gets i * space / n before it and the rest of one space after it, so
            // each gap between two cells adds up to space.
            val before = spanIndex * space / spanCount
            val after = space - (spanIndex + spanSize) * space / spanCount
            val lead = if (group > 0) space else 0
            if (layoutManager.orientation == RecyclerView.VERTICAL) {
                outRect.set(before, lead, after, 0)
            } else {
                outRect.set(lead, before, 0, after)
            }
        } else if (position > 0) {
            // A plain list gets the space between consecutive items.
            if ((layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL) {
                outRect.set(space, 0, 0, 0)
            } else {
                outRect.set(0, space, 0, 0)
            }
        }
    }
}
