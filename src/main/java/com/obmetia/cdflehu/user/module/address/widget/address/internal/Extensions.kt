/*
 * Internal picker helpers: a typed cast that runs a block only when the receiver matches, and a
 * scroll that brings a list position to the top edge of a linear RecyclerView.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal inline fun <reified T> Any?.safeCast(action: T.() -> Unit) {
    // Null or non-matching receivers do nothing.
    if (this is T) action.invoke(this)
}

internal fun RecyclerView.scrollToPositionAtTop(position: Int) {
    val itemCount = adapter?.itemCount
    // Out-of-range positions and non-linear layout managers return without scrolling.
    if (position < 0 || position >= itemCount!! || layoutManager !is LinearLayoutManager) return
    val lm = layoutManager as LinearLayoutManager
    val firstVisible = lm.findFirstVisibleItemPosition()
    val lastVisible = lm.findLastVisibleItemPosition()
    when {
        // A position at or above the first visible item ends at the top after scrollToPosition
        // alone.
        position <= firstVisible -> {
            this.scrollToPosition(position)
        }
        // For a visible item, its top offset is the distance to scroll; a top of 240 px gives
        // scrollBy(0, 240).
        position <= lastVisible -> {
            val top = lm.findViewByPosition(position)!!.top
            this.scrollBy(0, top)
        }
        position > lastVisible -> {
            this.scrollToPosition(position)
            // The target view is only laid out after the scroll, so align it on the first scroll callback
            var delayScroll = true
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The flag keeps the alignment to a single run, even if more callbacks arrive.
                    if (delayScroll) {
                        delayScroll = false
                        recyclerView.removeOnScrollListener(this)
                        val top = lm.findViewByPosition(position)!!.top
                        scrollBy(0, top)
                    }
                }
            })
        }
    }
}
