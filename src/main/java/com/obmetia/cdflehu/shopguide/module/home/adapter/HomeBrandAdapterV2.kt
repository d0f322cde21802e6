/*
 * Binds brand config items to rows that load imageUrlV2 into brandImg with Glide, with
 * item_home_brand_layout_v2 as the default layout.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HomeBrandAdapterV2(data: MutableList<HomeConfigItem>?,
                         resID: Int = R.layout.item_home_brand_layout_v2) : BaseQuickAdapter<HomeConfigItem, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: HomeConfigItem?) {
        // A null item skips the whole bind, including the clearing branch below.
        item?.let {
            // A null or empty imageUrlV2 clears this view's image.
            if (it.imageUrlV2?.isNotEmpty() == true) {
                Glide.with(mContext).load(it.imageUrlV2).into(helper.getView<ImageView>(R.id.brandImg))
            } else {
                // Casting null to String? selects Glide's String load overload, which a bare null
                // would leave ambiguous.
                Glide.with(mContext).load(null as String?).into(helper.getView<ImageView>(R.id.brandImg))
            }
        }
    }
}
