/*
 * Binds the top image carousel of a goods detail page, where each item is an image URL loaded into
 * topItemImage with Glide. When the view model's current goods info has isShowGiftEntry set to
 * true, the image's layout params are replaced, so the first page gets a packaging-box inset and
 * the other pages get side margins only.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GoodsTogVPAdapter(
    data: MutableList<String>,
    var mViewModel: GoodsViewModel,
    @LayoutRes resID: Int = R.layout.goods_detail_top_viewpager_item_layout
) : BaseQuickAdapter<String, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: String?) {
        if (item != null) {
            val topItemImage = helper.getView<ImageView>(R.id.topItemImage)
            // A null goods info or flag counts as false, and then the existing layout params are
            // left as they are.
            val showGiftEntry = mViewModel.mCurrGoodsItemInfo?.value?.isShowGiftEntry == true
            if (showGiftEntry) {
                // Fresh MATCH_PARENT params are built on each bind, so margins set for one
                // position never carry over to another.
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // Position 0 uses 38 left, 97 right and 30 top and bottom, each passed through
                // getDp; later positions use 38 on each side and 0 vertically.
                if (helper.adapterPosition == 0) {//有赠品设置包装盒样式
                    params.leftMargin = 38.getDp()
                    params.rightMargin = 97.getDp()
                    params.topMargin = 30.getDp()
                    params.bottomMargin = 30.getDp()
                } else {
                    params.leftMargin = 38.getDp()
                    params.rightMargin = 38.getDp()
                    params.topMargin = 0.getDp()
                    params.bottomMargin = 0.getDp()
                }
                topItemImage.layoutParams = params
            }
            Glide.with(mContext)
                .load(item)
                .into(topItemImage)
        }
    }
}
