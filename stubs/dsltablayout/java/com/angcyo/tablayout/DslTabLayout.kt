// Stand-in for angcyo's DslTabLayout, written for this project's caller (CameraXActivity and its
// layout camerax_activity.xml); not the library's code. A horizontal LinearLayout whose every child
// view is a tab: a tap selects that child (isSelected = true, the others false) and reports the
// change to the listener set through configTabLayoutConfig. The first child starts selected.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

open class DslTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The listener holder; created on the first configTabLayoutConfig call. */
    var tabLayoutConfig: DslTabLayoutConfig? = null

    /** Index of the selected child, or -1 while the layout has no children. */
    var currentItemIndex: Int = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    /** Applies [config] to this layout's config (the listener lives there). */
    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit = {}) {
        val tabConfig = tabLayoutConfig ?: DslTabLayoutConfig().also { tabLayoutConfig = it }
        tabConfig.config()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), fromUser = true) }
        if (currentItemIndex < 0) {
            currentItemIndex = 0
            updateSelectedState()
        } else {
            child.isSelected = indexOfChild(child) == currentItemIndex
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (currentItemIndex >= childCount) {
            currentItemIndex = childCount - 1
            updateSelectedState()
        }
    }

    /** Selects the tab at [index] and tells the listener; a tap on the selected tab is a reselect. */
    fun setCurrentItem(index: Int, fromUser: Boolean = false) {
        if (index < 0 || index >= childCount) return
        val fromIndex = currentItemIndex
        val reselect = fromIndex == index
        currentItemIndex = index
        updateSelectedState()
        tabLayoutConfig?.selectIndexChangeAction?.invoke(fromIndex, listOf(index), reselect, fromUser)
    }

    private fun updateSelectedState() {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == currentItemIndex
        }
    }
}
