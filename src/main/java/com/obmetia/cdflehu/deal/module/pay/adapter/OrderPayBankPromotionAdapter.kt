/*
 * Shows each bank promotion's subsidy text, with a small right-arrow image tag appended when the
 * promotion has a link.
 */
package com.obmetia.cdflehu.deal.module.pay.adapter

import android.widget.TextView

import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.pay.bean.PromotionItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderPayBankPromotionAdapter(data: List<PromotionItem>?, resID: Int = R.layout.item_order_pay_bank_promotion_item) : BaseQuickAdapter<PromotionItem, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: PromotionItem?) {

        val bankDiscountInfo = helper.getView<TextView>(R.id.bankDiscountInfo)
        item?.let {
            // With null or empty text, nothing is set and no arrow is added.
            if(!it.subsidyText.isNullOrEmpty()){
                bankDiscountInfo.text = it.subsidyText
                val config = TagConfig(Type.IMAGE)
                config.imageResource = R.mipmap.icon_arrow_right_777777_thin
                config.height = 10.getDp()
                config.width = 6.getDp()
                config.marginLeft = 5.getDp()
                config.align = Align.BASELINE
                // The position equals the text length, so the arrow goes after the last character.
                // For example, a 7-character text gets the tag at index 7.
                config.position = it.subsidyText.length
                // The arrow is added only when there is a link to follow.
                if(!item.linkUrl.isNullOrEmpty()){
                    bankDiscountInfo.addTag(config)
                }
            }
        }
    }

}
