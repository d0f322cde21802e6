/*
 * Binds gift entries on a goods detail page, loading each gift's image with Glide and filling its
 * name label through handleText.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.GiftMapValue
import com.obmetia.cdflehu.network.handleText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * description - 商品详情赠品
 */
class GoodsDetailGiftAdapter(
    data: MutableList<GiftMapValue>?,
    @LayoutRes resID: Int = R.layout.goods_detail_gift_list_item
) : BaseQuickAdapter<GiftMapValue, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: GiftMapValue?) {
        // Views are looked up before the null check, so a null item leaves them showing whatever a
        // reused holder showed before.
        val giftImg = helper.getView<ImageView>(R.id.ivGiftImg)
        val giftName = helper.getView<TextView>(R.id.tvGiftName)
        if (item != null) {
            Glide.with(mContext)
                .load(item.image)
                .into(giftImg)
            // A null gift name is passed to handleText as an empty string, together with the value
            // 6.
            giftName?.text = handleText(item.giftName ?: "", 6)
        }
    }
}
