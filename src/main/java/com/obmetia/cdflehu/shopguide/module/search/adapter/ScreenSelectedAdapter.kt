/*
 * Binds each selected filter chip in a horizontal search filter list, choosing a price-range
 * layout or a title/subtitle layout for each entry. BaseQuickAdapter inflates screen_selected_item
 * for every entry and calls convert for each bound position. convert reads the entry's key, title
 * and subTitle, then sets margins, visibility and text on the holder's views. Every view it
 * touches is set in each branch, because holders are reused across positions and would otherwise
 * keep state from their previous entry.
 */
package com.obmetia.cdflehu.shopguide.module.search.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.ScreenSelectedEntity
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.shopguide.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ScreenSelectedAdapter(data: MutableList<ScreenSelectedEntity>?) :
    BaseQuickAdapter<ScreenSelectedEntity, BaseViewHolder>(R.layout.screen_selected_item, data) {

    /**
     * A null entry is skipped entirely, leaving the holder's views as they were last bound.
     */
    override fun convert(helper: BaseViewHolder, item: ScreenSelectedEntity?) {
        if (item != null) {
            // The first chip gets a getDp(20) left margin and the others getDp(10). With three
            // entries, the left/right margins are 20/0 for position 0, 10/0 for position 1 and
            // 10/20 for position 2. A single entry gets 20 on both sides. Both branches assign a
            // value, so a reused holder never keeps a margin from its old position.
            if (helper.adapterPosition == 0) {
                (helper.getView<View>(R.id.itemView).layoutParams as RecyclerView.LayoutParams).leftMargin =
                    getDp(20)
            } else {
                (helper.getView<View>(R.id.itemView).layoutParams as RecyclerView.LayoutParams).leftMargin =
                    getDp(10)
            }
            // The position is compared with data.size - 1, so the right margin reflects the list
            // size at the moment this position is bound.
            if (helper.adapterPosition == data.size - 1) {
                (helper.getView<View>(R.id.itemView).layoutParams as RecyclerView.LayoutParams).rightMargin =
                    getDp(20)
            } else {
                (helper.getView<View>(R.id.itemView).layoutParams as RecyclerView.LayoutParams).rightMargin =
                    0
            }

            // For key "price", title holds the minimum and subTitle the maximum. The four
            // blank/non-blank combinations decide which of the unit, min, line and max views show.
            // The plain tvTitle and tvSubTitle are hidden after the branch.
            if (item.key == "price") {//价格
                // Minimum only, e.g. title "100" with a blank subTitle: the first unit and "100"
                // show, while the second unit, the line and the max are hidden.
                if (item.subTitle.isNullOrBlank() && !item.title.isNullOrBlank()) {//只存在最小值
                    helper.getView<View>(R.id.priceUnit).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMin).visibility = View.VISIBLE
                    helper.getView<View>(R.id.priceUnit2).visibility = View.GONE
                    helper.getView<View>(R.id.line).visibility = View.GONE
                    helper.getView<View>(R.id.tvPriceMax).visibility = View.GONE

                    helper.setText(R.id.tvPriceMin, item.title)
                } else if (!item.subTitle.isNullOrBlank() && !item.title.isNullOrBlank()) {//都存在
                    helper.getView<View>(R.id.priceUnit).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMin).visibility = View.VISIBLE
                    helper.getView<View>(R.id.priceUnit2).visibility = View.VISIBLE
                    helper.getView<View>(R.id.line).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMax).visibility = View.VISIBLE

                    // Both bounds, e.g. "100" and "500", show as min, line and max, each with its
                    // unit.
                    helper.setText(R.id.tvPriceMin, item.title)
                    helper.setText(R.id.tvPriceMax, item.subTitle)
                } else if (!item.subTitle.isNullOrBlank() && item.title.isNullOrBlank()) {//只存在最大值
                    helper.getView<View>(R.id.priceUnit).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMin).visibility = View.VISIBLE
                    helper.getView<View>(R.id.priceUnit2).visibility = View.VISIBLE
                    helper.getView<View>(R.id.line).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMax).visibility = View.VISIBLE

                    // Maximum only: the minimum is filled in as "0", so a subTitle of "500" reads
                    // as a 0 to 500 range.
                    helper.setText(R.id.tvPriceMin, "0")
                    helper.setText(R.id.tvPriceMax, item.subTitle)
                } else {//都不存在
                    helper.getView<View>(R.id.priceUnit).visibility = View.VISIBLE
                    helper.getView<View>(R.id.tvPriceMin).visibility = View.VISIBLE
                    helper.getView<View>(R.id.priceUnit2).visibility = View.GONE
                    helper.getView<View>(R.id.line).visibility = View.GONE
                    helper.getView<View>(R.id.tvPriceMax).visibility = View.GONE

                    // Neither bound is set, so only the unit and "0" are shown.
                    helper.setText(R.id.tvPriceMin, "0")
                }
                helper.getView<View>(R.id.tvTitle).visibility = View.GONE
                helper.getView<View>(R.id.tvSubTitle).visibility = View.GONE
            } else {
                // Any other key uses the text layout: all price views are hidden, title is always
                // shown and subTitle is shown only when it is non-blank.
                helper.getView<View>(R.id.priceUnit).visibility = View.GONE
                helper.getView<View>(R.id.priceUnit2).visibility = View.GONE
                helper.getView<View>(R.id.line).visibility = View.GONE
                helper.getView<View>(R.id.tvPriceMin).visibility = View.GONE
                helper.getView<View>(R.id.tvPriceMax).visibility = View.GONE
                helper.getView<View>(R.id.tvTitle).visibility = View.VISIBLE
                helper.setText(R.id.tvTitle, item.title)
                if (item.subTitle.isNullOrBlank()) {
                    helper.getView<View>(R.id.tvSubTitle).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.tvSubTitle).visibility = View.VISIBLE
                    helper.setText(R.id.tvSubTitle, item.subTitle)
                }
            }
        }
    }
}
