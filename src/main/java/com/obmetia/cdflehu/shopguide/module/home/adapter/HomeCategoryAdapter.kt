/*
 * Binds category config items to rows that load each item's imageUrl into categoryImg through
 * Glide, with item_home_category_layout as the default layout.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeCategoryAdapter(data: MutableList<HomeConfigItem>?,
                          resID: Int = R.layout.item_home_category_layout) : BaseQuickAdapter<HomeConfigItem, BaseViewHolder>(resID, data) {
    override fun convert(helper: BaseViewHolder, item: HomeConfigItem?) {
        // A null item leaves the row untouched, including any image from its earlier use.
        item?.let {
            Glide.with(mContext).load(it.imageUrl).into(helper.getView<ImageView>(R.id.categoryImg))
        }
    }
}
