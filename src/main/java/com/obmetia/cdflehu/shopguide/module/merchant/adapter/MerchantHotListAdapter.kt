/*
 * Shows one picture per merchant for a hot merchant list. It prefers the large picture and falls
 * back to the regular one, and it hides the reserve hint on every row. A custom layout passed in
 * must still provide imgMerchant and tvReserveHint.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.adapter

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.Merchant
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MerchantHotListAdapter(
    data: List<Merchant>?, resID: Int = R.layout.merchant_hot_list_item
) : BaseQuickAdapter<Merchant, BaseViewHolder>(resID, data) {
    override fun convert(helper: BaseViewHolder, item: Merchant?) {
        item?.let {
            // Blank counts as missing: with bigPic set to " ", pic is loaded instead.
            if(it.bigPic.isNullOrBlank()){
                Glide.with(mContext)
                    .load(it.pic)
                    .placeholder(R.drawable.svg_icon_cover_default)
                    .into(helper.getView<ImageView>(R.id.imgMerchant))
            }else{
                Glide.with(mContext)
                    .load(it.bigPic)
                    .placeholder(R.drawable.svg_icon_cover_default)
                    .into(helper.getView<ImageView>(R.id.imgMerchant))
            }

            // The hint is hidden for every bound merchant, whatever its fields hold.
            helper.getView<AppCompatTextView>(R.id.tvReserveHint).visibility = View.GONE

        }
    }
}
