/*
 * Binds a sectioned merchant list for BaseSectionQuickAdapter. Header entities are inflated from
 * merchant_all_list_header_item and go through convertHead, which shows only the header string.
 * All other entities use merchant_all_list_item and go through convert, which shows the wrapped
 * merchant's name, full name and picture.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MerchantAllListAdapter(data: List<MerchantSectionEntity>?) :
    BaseSectionQuickAdapter<MerchantSectionEntity, BaseViewHolder>(
        R.layout.merchant_all_list_item, R.layout.merchant_all_list_header_item,
        data
    ) {
    override fun convertHead(helper: BaseViewHolder?, item: MerchantSectionEntity?) {
        helper?.setText(R.id.tvHeader, item?.header)
    }

    override fun convert(helper: BaseViewHolder, item: MerchantSectionEntity?) {
        // If the entity wraps no merchant, nothing is bound, so a recycled view keeps the values
        // it had before.
        item?.t?.let {
            helper.setText(R.id.tvMerchantName, it.name)
            helper.setText(R.id.tvMerchantFullName, it.fullName)
            // Glide ties the load to mContext's lifecycle and shows the default cover until the
            // picture arrives, including when pic is null.
            Glide.with(mContext)
                .load(it.pic)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(helper.getView<ImageView>(R.id.imgMerchant))
        }
    }
}
