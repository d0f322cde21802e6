/*
 * A RecyclerView that swaps itself with a separate empty-state view. It registers an observer on
 * its adapter and re-checks the item count after inserts, removals and full changes. When the
 * count is zero, the empty view is shown and the list is hidden.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

 class EmptyRecyclerView: RecyclerView {

    private var mEmptyView: View? = null

    /**
     * Each constructor force-unwraps context, so a null context throws at construction.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int): super(context!!, attrs, defStyle)

    /**
     * Only these three callbacks can change the item count, so they are the only ones that trigger
     * a re-check. Item-changed and item-moved events leave the count as it is.
     */
    private val mObserver: AdapterDataObserver = object : AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        override fun onChanged() {
            checkIfEmpty()
        }
    }

    fun setEmptyView(emptyView: View?) {
        mEmptyView = emptyView
        checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The observer is detached from the old adapter first. Otherwise that adapter would keep
        // toggling this view after being replaced.
        this.adapter?.unregisterAdapterDataObserver(mObserver)
        super.setAdapter(adapter)
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver)
        }
        checkIfEmpty()
    }

    /**
     * Does nothing until both an empty view and an adapter are set. For example, with itemCount 0
     * the empty view becomes VISIBLE and the list becomes GONE.
     */
    private fun checkIfEmpty() {
        if (mEmptyView != null && adapter != null) {
            val isEmpty = adapter!!.itemCount == 0
            mEmptyView!!.visibility = if (isEmpty) {
                View.VISIBLE
            } else {
                View.GONE
            }
            visibility = if (isEmpty) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
