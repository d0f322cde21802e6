package com.obmetia.cdflehu.base.widget.recycleview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Gaps for the home goods grid: [space] px between the goods cells and above each row of them; full-width rows (the list's header and footer) get no gap. */
class HomeRecyclerViewItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanCount = layoutManager.spanCount
        val lookup = layoutManager.spanSizeLookup
        val spanSize = lookup.getSpanSize(position)
        if (spanSize >= spanCount) return
        val spanIndex = lookup.getSpanIndex(position, spanCount)
        // Cell i of n gets i * space / n on its left and the rest of one space on its right, so
        // the gap between two cells is space and the cells stay equally wide.
        outRect.left = spanIndex * space / spanCount
        outRect.right = space - (spanIndex + spanSize) * space / spanCount
        outRect.top = space
    }
}
