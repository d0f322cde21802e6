/*
 * Binds each DetailContent to a row, setting title, subtitle and content text views from its
 * fields; the layout can be swapped through the constructor.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.adapter

import android.widget.TextView
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.DetailContent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Any layout passed as res must contain tvTitle, tvSubTitle and tvContent, or getView fails.
 */
class MerchantDetailAdapter(data: List<DetailContent>, res: Int = R.layout.item_merchant_detail_item) :
    BaseQuickAdapter<DetailContent, BaseViewHolder>(res, data) {
    override fun convert(helper: BaseViewHolder, item: DetailContent?) {
        val txtTitle = helper.getView<TextView>(R.id.tvTitle)
        val txtSubTitle = helper.getView<TextView>(R.id.tvSubTitle)
        val txtContent = helper.getView<TextView>(R.id.tvContent)
        // Subtitle and content are cleared first, so a null item leaves them blank rather than
        // showing text from a recycled row.
        txtSubTitle.text=""
        txtContent.text=""
        item?.let {
            txtTitle.text=item.title
            txtSubTitle.text=item.subTitle
            txtContent.text=item.content
        }
    }
}
