package com.obmetia.cdflehu.deal.common.widget.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.getDp

/** Vertical spacing for refund goods lists: 10 dp above every goods row but the first. */
class RefundSelectGoodsItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) {
            outRect.top = getDp(10)
        }
    }
}
