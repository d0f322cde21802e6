/*
 * Binds each colour option in a goods list to its row: the container background switches between a
 * pressed and a normal drawable by the item's selection flag, and Glide loads the item's small
 * picture into the colour image.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.TermItemInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GoodsColorAdapter(
    data: MutableList<TermItemInfo>,
    @LayoutRes resID: Int = R.layout.item_goods_color_select_item_layout
) :
    BaseQuickAdapter<TermItemInfo, BaseViewHolder>(resID, data) {


    override fun convert(helper: BaseViewHolder, item: TermItemInfo?) {
        if (item != null) {
            val container = helper.getView<ConstraintLayout?>(R.id.container)
            // A null isSelected counts as unselected, so only an explicit true picks the pressed
            // background.
            if (item.isSelected == true) {
                container?.background = ResourceUtils.getDrawable(R.drawable.shape_white_background_press_new)
            } else {
                container?.background = ResourceUtils.getDrawable(R.drawable.shape_white_background_new)
            }
            Glide.with(mContext)
                .load(item.smallPic)
                .into(helper.getView<ImageView>(R.id.imgColor))
        }
    }
}
