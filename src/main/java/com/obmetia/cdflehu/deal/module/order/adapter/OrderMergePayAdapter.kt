/*
 * Binds one row per order in a merged-payment list. Each row shows the order's userOrderId with a
 * label that marks the order matching orderId apart from the related ones, the order amount, and a
 * five-column grid of its pictures. The nested grid adapter is created on a row view's first bind
 * and then reused with new data when that view is recycled.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 合单支付-列表 Adapter
 */
class OrderMergePayAdapter(
    data: List<OrderListItem>,
    var orderId: String,
    idRes: Int = R.layout.order_logistics_info_item_layout
) : BaseQuickAdapter<OrderListItem, BaseViewHolder>(idRes, data) {

    override fun convert(helper: BaseViewHolder, item: OrderListItem?) {
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerViewGoods)
        val tvKey = helper.getView<TextView>(R.id.tvKey)
        val tvValue = helper.getView<TextView>(R.id.tvValue)
        val tvAmount = helper.getView<AmountTextView>(R.id.tvAmount)
        val viewDiv = helper.getView<View>(R.id.viewDiv)

        // The divider is hidden only on the first row, so separators sit between rows: position 0
        // gives GONE, and 1 or more gives VISIBLE.
        viewDiv.visibility = if (helper.layoutPosition == 0) View.GONE else View.VISIBLE

        // Both visibilities are set on every bind, so that this list always shows the amount view
        // and never the plain value view.
        tvValue.visibility = View.GONE
        tvAmount.visibility = View.VISIBLE

        if (item != null) {
            // TextUtils.equals compares null-safely. An item whose orderId equals this adapter's
            // orderId gets the "当前订单" prefix, and every other item gets "相关订单".
            tvKey.text = if (TextUtils.equals(item.orderId, orderId) ) {
                "当前订单 ${item.userOrderId}"
            } else {
                "相关订单 ${item.userOrderId}"
            }
            tvAmount.text = item.orderAmount

            // 将商品列表的触摸事件交给整个条目处理
            recyclerView.setOnTouchListener { _, event ->
                helper.itemView.onTouchEvent(event)
            }

            // A recycled row view already holds the GoodsGridLayoutAdapter installed here, so only
            // setNewData runs and no new layout manager is attached.
            if (recyclerView.adapter == null) {
                val manager = GridLayoutManager(mContext, 5)

                recyclerView.layoutManager = manager
                val adapter = GoodsGridLayoutAdapter(item.pictures)

                recyclerView.adapter = adapter
            } else {
                (recyclerView.adapter as GoodsGridLayoutAdapter).setNewData(item.pictures)
            }
        }
    }

}
