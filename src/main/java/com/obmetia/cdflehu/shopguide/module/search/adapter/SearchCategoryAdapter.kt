/*
 * Binds category tiles, each showing a name and an icon loaded through Glide. The first tile is
 * marked with firstDiver, and taps on itemView are reported through the adapter's child click
 * callback.
 */
package com.obmetia.cdflehu.shopguide.module.search.adapter

import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.search.bean.Category
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The layout can be replaced through resID, but it must contain firstDiver, tvCategoryName,
 * imgCategory and itemView, since convert looks up each of them.
 */
class SearchCategoryAdapter(data: List<Category>?,@LayoutRes resID:Int = R.layout.search_category_item) :
    BaseQuickAdapter<Category, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: Category?) {
        if (item != null) {
            if (helper.adapterPosition == 0) {
                helper.getView<View>(R.id.firstDiver).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.firstDiver).visibility = View.GONE
            }
            helper.setText(R.id.tvCategoryName, item.categoryName)
            // The placeholder shows while the icon loads. Glide ties the request to the ImageView,
            // so a new request replaces any earlier one made for a reused holder.
            Glide.with(mContext).load(item.categoryIcon)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(helper.getView<ImageView>(R.id.imgCategory))
            helper.addOnClickListener(R.id.itemView)
        }
    }
}
