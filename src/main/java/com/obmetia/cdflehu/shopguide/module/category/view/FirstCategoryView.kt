/*
 * Fills a caller-supplied LinearLayout with one FirstCategoryItemView per category entry, with an
 * optional all-brands entry first, and keeps one item selected. bindView rebuilds mutableList and
 * views from scratch, and each item's tag holds its index in mutableList. A click marks the new
 * selection through updateView, then passes that index and its entry to the listener.
 */
package com.obmetia.cdflehu.shopguide.module.category.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obmetia.cdflehu.base.bean.Category
import com.obmetia.cdflehu.base.bean.CategorySectionEntity
import com.obmetia.cdflehu.shopguide.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class FirstCategoryView(var context: Context) {

    private var views: MutableList<FirstCategoryItemView>? = null
    private val mutableList: MutableList<CategorySectionEntity> = mutableListOf()

    interface OnItemViewClick {
        fun onClick(position: Int, categorySectionEntity: CategorySectionEntity)
    }

    fun bindView(list: List<CategorySectionEntity>?, linFirstCategory: LinearLayout, needAllBrand: Boolean, isBrand: Boolean,listener: OnItemViewClick) {
        // A null list returns before anything is cleared, so the views already bound stay in
        // place.
        if (list == null) return
        mutableList.clear()
        var initPos = 0
        linFirstCategory.removeAllViews()
        views = mutableListOf()
        // For example, with needAllBrand true, isBrand false and three categories, there are four
        // entries and index 1 starts selected. With isBrand true, the all-brands entry at index 0
        // starts selected.
        if (needAllBrand) {
            //全部品牌
            mutableList.add(0, CategorySectionEntity(Category(null,null,null,context.getString(R.string.brand),"","")))
            if (!isBrand) {
                initPos = 1
            }
        }
        mutableList.addAll(list)
        mutableList.forEachIndexed {
                pos: Int, item: CategorySectionEntity ->
            item.t?.let {
                val firstCategoryView =
                    createItemView(it, pos, pos == initPos, pos==0&&needAllBrand, listener)
                views?.add(firstCategoryView)
                linFirstCategory.addView(firstCategoryView, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    private fun createItemView(
        t: Category, position: Int, isSelected: Boolean,
        isBrand: Boolean,listener: OnItemViewClick
    ): FirstCategoryItemView {
        return FirstCategoryItemView(context).apply {
            setText(t.categoryName)
            setIsSelected(isSelected)
            tag = position
            this.isBrand = isBrand
            setOnClickListener {
                // A missing or non-Int tag falls back to index 0.
                val currentPos = it.tag as? Int ?: 0
                //更新
                updateView(currentPos)
                // The selection is already updated when the listener runs.
                listener.onClick(currentPos,mutableList[currentPos])
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * 更新视图
     */
    private fun updateView(currentPos: Int) {
        views?.let {
            it.forEachIndexed { pos: Int, itemView: FirstCategoryItemView ->
                itemView.setIsSelected(pos == currentPos)
            }
        }
    }

}
