/*
 * Binds purchase-type rows, each showing a name, a status label taken from isCreated, a goods
 * count, and a background that marks the selected row. The selected look comes only from each
 * item's isSelected, so changing the selection means updating the items and rebinding them.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.PurchaseTypeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderPurchaseTypeAdapter(
    data: List<PurchaseTypeItem>,
    resID: Int = R.layout.order_purchanse_type_item_layout
) : BaseQuickAdapter<PurchaseTypeItem, BaseViewHolder>(resID, data) {
    override fun convert(helper: BaseViewHolder, item: PurchaseTypeItem?) {
        if (item != null) {
            val container = helper.getView<ConstraintLayout>(R.id.container)
            val tvPurchaseName = helper.getView<TextView>(R.id.tvPurchaseName)
            val tvPurchaseOrderType = helper.getView<TextView>(R.id.tvPurchaseOrderType)
            val tvPurchaseGoodsNum = helper.getView<TextView>(R.id.tvPurchaseGoodsNum)
            // If isCreated is true the label is "已下单", and if it is false the label is "确认中".
            val orderStatus = if (item.isCreated) "已下单" else "确认中"
            tvPurchaseName?.text = item.purchaseTypeName.toString()
            tvPurchaseOrderType?.text = orderStatus
            // For example, a goodsCount of 3 is shown as "共3件".
            tvPurchaseGoodsNum?.text = "共${item.goodsCount}件"

            // Only an explicit false gives the flat grey color. Because both branches set the
            // background, a recycled row never keeps the previous row's style.
            if (item.isSelected == false) { //非选中状态
                container?.setBackgroundColor(ResourceUtils.getResColor(R.color.color_f9f9f9))
            } else { //选中状态
                container?.background = ResourceUtils.getDrawable(R.drawable.shape_white_background_black_border)
            }
        }
    }

}
