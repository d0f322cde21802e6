/*
 * Shows a merchant picture for each item row. Every section header gets the same title pair, read
 * from remote config instead of from the entity.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MerchantListAdapter(data: List<MerchantSectionEntity>?) :
    BaseSectionQuickAdapter<MerchantSectionEntity, BaseViewHolder>(
        R.layout.merchant_list_item, R.layout.merchant_header_list_item,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: MerchantSectionEntity?) {
        item?.t?.let {
            Glide.with(mContext)
                .load(it.pic)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(helper.getView<ImageView>(R.id.imgMerchant))
        }
    }

    /**
     * The header text ignores item, so all headers in the list look the same.
     */
    override fun convertHead(helper: BaseViewHolder?, item: MerchantSectionEntity?) {
        val context = helper?.getView<View>(R.id.tvTitle)?.context
        // Gets the config through the header view's context; when the helper or config is null, no
        // header text is set.
        val ct = ApolloConfigUtils.getApolloConfig(context)

        // Header text comes from remote config as "title|englishTitle"
        val str=ct?.cdfShopText2?.split("|")

        // split always yields at least one part, so "Shop" sets only tvTitle. "Shop|Store" also
        // sets tvTitleEn to "Store". With "A|B|C", the third part is ignored.
        if((str?.size?:0)>0){
            helper?.setText(R.id.tvTitle, str?.get(0) ?: "")
            if((str?.size?:0)>1) {
                helper?.setText(R.id.tvTitleEn, str?.get(1) ?: "")
            }
        }
    }
}
