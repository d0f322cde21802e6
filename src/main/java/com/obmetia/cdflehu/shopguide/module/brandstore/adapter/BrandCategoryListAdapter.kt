/*
 * Binds category tabs and marks exactly one as selected. select records the chosen position and
 * rebinds the old and new rows. convert then shows the icon and the bold Roboto face only on the
 * row whose layout position equals index.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.adapter

import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.bean.Category
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.shopguide.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BrandCategoryListAdapter(data: MutableList<Category>) :
    BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_brand_category_item, data) {
    /**
     * Starts at 0, the same as index, so the first row is drawn selected until select is called.
     */
    private var lastIndex = 0
    var index = 0

    // 设置选中项
    fun select(position: Int) {
        index = position
        // Both rows are rebound so the old row loses its marker. For example, select(2) with
        // lastIndex 0 redraws rows 2 and 0, then sets lastIndex to 2.
        notifyItemChanged(position)
        notifyItemChanged(lastIndex)
        lastIndex = position
    }

    override fun convert(helper: BaseViewHolder, item: Category?) {
        val tvTitle = helper.getView<AppCompatTextView>(R.id.tvTitle)
        val ivIcon = helper.getView<AppCompatImageView>(R.id.ivIcon)
        item?.run {
            tvTitle.text = categoryName
            if (helper.layoutPosition == index) {
                ivIcon.visibility = View.VISIBLE
                tvTitle.typeface = FontUtils.getRobotoBoldTypeface(mContext)
            } else {
                ivIcon.visibility = View.INVISIBLE
                tvTitle.typeface = FontUtils.getRobotoRegularTypeface(mContext)
            }
            // Text size is fixed at 13dip for both states; only the typeface changes.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        }
    }

    fun setIsSelected(isSelected: Boolean) {}

}
