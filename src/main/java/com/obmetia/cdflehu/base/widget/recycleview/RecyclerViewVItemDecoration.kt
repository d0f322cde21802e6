package com.obmetia.cdflehu.base.widget.recycleview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** Vertical spacing for a list: [space] px above every item but the first. */
class RecyclerViewVItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) {
            outRect.top = space
        }
    }
}
