/*
 * Binds each order card in an order list, showing the shop, a quantity summary, the price, a
 * nested goods list, a status label and the action buttons the order allows. The action buttons
 * are registered as child clicks, so the host screen handles them through the adapter's item-child
 * click listener. Only the out-of-stock strip handles its own click, which records a tracking
 * event and opens the refund screen. Because views are recycled, every visibility and listener is
 * set again on each bind.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.common.widget.recyclerview.OrderGoodsItemDecoration
import com.obmetia.cdflehu.deal.module.order.bean.OrderItem
import com.obmetia.cdflehu.deal.module.refund.RefundOutOfStockAmountActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderListAdapter(data: List<OrderItem>, resID: Int = R.layout.order_list_item) : BaseQuickAdapter<OrderItem, BaseViewHolder>(resID,data) {

    /**
     * The dividers and click registration run even when item is null, while all order data is
     * bound only inside the null check.
     */
    override fun convert(helper: BaseViewHolder, item: OrderItem?) {
        val tvShopName: TextView = helper.getView(R.id.tvShopName)
        val tvStatus: TextView = helper.getView(R.id.tvStatus)

        //商品列表
        val recyclerViewGoods: RecyclerView = helper.getView(R.id.recyclerViewGoods)

        //缺货layout
        val outStockLayout : LinearLayout = helper.getView(R.id.outStockLayout)

        val tvPrice: TextView = helper.getView(R.id.tvPrice)
        val tvMarketing: TextView = helper.getView(R.id.tvQuantity)

        val tvDetail: TextView = helper.getView(R.id.tvDetail)

        val tvCancel: TextView = helper.getView(R.id.tvCancel)
        val tvPay: TextView = helper.getView(R.id.tvPay)
        val tvExtended: TextView = helper.getView(R.id.tvExtended)
        val tvConfirm: TextView = helper.getView(R.id.tvConfirm)
        val tvExpress: TextView = helper.getView(R.id.tvExpress)
        val viewDivTop: View = helper.getView<View>(R.id.viewDivTop)
        val viewMarginTop: View = helper.getView<View>(R.id.viewMarginTop)
        val viewDivBottom: View = helper.getView<View>(R.id.viewDiv)

        //缺货
        val outStock : TextView = helper.getView(R.id.tvOutStock)

        //补发
        val outStockSend : TextView = helper.getView(R.id.tvOutStockSend)

        // The bottom divider is hidden on every card, so spacing comes only from the top divider
        // and margin.
        viewDivBottom.visibility = View.GONE

        // These ids go to BaseQuickAdapter's child-click mechanism, so the host's
        // OnItemChildClickListener gets the view id and position.
        helper.addOnClickListener(R.id.tvDetail);
        helper.addOnClickListener(R.id.tvCancel);
        helper.addOnClickListener(R.id.tvPay);
        helper.addOnClickListener(R.id.tvExtended);
        helper.addOnClickListener(R.id.tvConfirm);
        helper.addOnClickListener(R.id.tvExpress);

        // The first card has no top margin or divider, so the list starts flush, and every later
        // card is separated from the one above it.
        if (helper.layoutPosition == 0) {
            viewMarginTop.visibility = View.GONE
            viewDivTop.visibility = View.GONE
        } else {
            viewMarginTop.visibility = View.VISIBLE
            viewDivTop.visibility = View.VISIBLE
        }

        // Clears any handler left from the last order bound to this view, so a card without a
        // refund guide never opens the wrong order.
        outStockLayout.setOnClickListener(null)


        if (item != null) {
            tvShopName.text = item.merchantName
            tvMarketing.text = String.format(mContext.resources.getString(R.string.order_total), item.quantity)
            tvPrice.text = item.realPrice

            // Touches on the nested list go to the card's itemView and return its result, so taps
            // on the goods area act like taps on the card.
            recyclerViewGoods.setOnTouchListener { v, event ->
                helper.itemView.onTouchEvent(event)
            }

            // The nested adapter and its decoration are created once per view holder, and on
            // rebind only the data is swapped, so decorations don't pile up; this relies on the
            // adapter being an OrderListGoodsAdapter.
            if (recyclerViewGoods.adapter == null) {
                val layoutManager = LinearLayoutManager(mContext)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                recyclerViewGoods.layoutManager = layoutManager
                val orderGoodsListAdapter = OrderListGoodsAdapter(item.goodsList2)
                recyclerViewGoods.addItemDecoration(OrderGoodsItemDecoration())
                recyclerViewGoods.adapter = orderGoodsListAdapter
            } else {
                val goodsListAdapter2 = recyclerViewGoods.adapter as OrderListGoodsAdapter
                goodsListAdapter2.setNewData(item.goodsList2)
            }

            var operationInfo = item.operationInfo

            // Each button shows only when its flag is exactly true, so a null operationInfo hides
            // all five.
            tvCancel.visibility = if (operationInfo?.canCancel == true) View.VISIBLE else View.GONE
            tvPay.visibility = if (operationInfo?.canPay == true) View.VISIBLE else View.GONE
            tvExtended.visibility = if (operationInfo?.canDelayReceipt == true) View.VISIBLE else View.GONE
            tvExpress.visibility = if (operationInfo?.canCheckLogistics == true) View.VISIBLE else View.GONE
            tvConfirm.visibility = if (operationInfo?.canConfirmReceipt == true) View.VISIBLE else View.GONE


            // A non-empty tip outranks the refund guide: it shows on several lines, without the
            // resend label, and with no click handler.
            if (item.tip.isNullOrEmpty()) {

                if (operationInfo?.guideRefund == true) {
                    outStockLayout.visibility = View.VISIBLE
                    outStock.setSingleLine(true)
                    outStock.text = item.outOfStockInfo
                    outStockSend.visibility = View.VISIBLE


                    // ignore repeated clicks within 800 ms
                    outStockLayout.setOnClickListener {
                        val currentTimeMillis = System.currentTimeMillis()
                        // A click counts only if more than 800 ms have passed since the last
                        // recorded one; with a last click at 1000 ms, a tap at 1500 is dropped and
                        // a tap at 1900 goes through.
                        if (currentTimeMillis - outStockLayout.getLastClickTime() > 800L || outStockLayout is Checkable) {
                            // The time is recorded before the screen is started, so a second fast
                            // tap is dropped even while the new screen is still opening.
                            outStockLayout.setLastClickTime(currentTimeMillis)

                            // The cast requires the adapter's context to be a BaseActivity, and
                            // any other context throws here.
                            DealTrack.applyRefund(mContext as BaseActivity, buy_type = item.buyType, refund_type = "缺货退款", order_id = item.orderId, ancestorOrderId = item.ancestorOrderId)

                            // The refund screen receives both the order id and the ancestor order
                            // id as extras.
                            mContext.startActivity(Intent(mContext, RefundOutOfStockAmountActivity::class.java).putExtra("orderId",item.orderId).putExtra("ancestorOrderId", item.ancestorOrderId))
                        }
                    }

                } else {
                    // The text is cleared so a recycled card never keeps the last order's
                    // out-of-stock message.
                    outStockLayout.visibility = View.GONE
                    outStock.text = ""
                }
            } else {
                outStock.setSingleLine(false)
                outStockLayout.visibility = View.VISIBLE
                outStock.setText(item.tip)
                outStockSend.visibility = View.GONE
            }

            // Pending-payment and pending-receipt orders hide the detail button, while the other
            // states show it; an unknown status shows a blank label with the button visible.
            when (item.status) {
                "prepay" -> {
                    //待付款
                    tvDetail.visibility = View.GONE
                    tvStatus.text = mContext.resources.getString(R.string.user_order_daifukuan)
                }
                "receive" -> {
                    //待收货
                    tvDetail.visibility = View.GONE
                    tvStatus.text = mContext.resources.getString(R.string.user_order_daishouhuo)
                }
                "delivery" -> {
                    //待发货
                    tvDetail.visibility = View.VISIBLE
                    tvStatus.text = mContext.resources.getString(R.string.user_order_daifahuo)
                }
                "close" -> {
                    //已关闭
                    tvDetail.visibility = View.VISIBLE
                    tvStatus.text = mContext.resources.getString(R.string.order_close)
                }
                "finish" -> {
                    //已完成
                    tvDetail.visibility = View.VISIBLE
                    tvStatus.text = mContext.resources.getString(R.string.order_finish)
                }
                else -> {
                    tvStatus.text = ""
                    tvDetail.visibility = View.VISIBLE
                }
            }
        }
    }
}
