package com.obmetia.cdflehu.shopguide.common.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * A vertical staggered grid whose spanCount sets the number of columns.
 */
class PersistentStaggeredGridLayoutManager : StaggeredGridLayoutManager {
    constructor(spanCount: Int) : super(spanCount, RecyclerView.VERTICAL)

    // Skips the default detach handling so the laid-out children are kept
    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {}
}
