package com.obmetia.cdflehu.shopguide.module.brandstore.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandStore

/**
 * Binds each BrandStore's newImage into imgBrand through Glide. The layout can be swapped through
 * resID, and the data list may be null.
 */
class BrandStoreAdapter(data: MutableList<BrandStore>?, resID: Int = R.layout.item_brand_store_layout) :
    BaseQuickAdapter<BrandStore, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: BrandStore?) {
        item?.run {
            Glide.with(mContext).load(newImage).into(helper.getView<ImageView>(R.id.imgBrand))
        }
    }
}
