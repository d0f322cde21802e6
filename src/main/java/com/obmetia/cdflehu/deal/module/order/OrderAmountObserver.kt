/*
 * Routes payment once the order amount arrives. A non-empty logisticsControl message is shown as a
 * toast and stops everything else. A multi-order response that supports mixed payment opens
 * OrderMergePayDialog. Any other response goes through ARouter to either the gift card check page
 * or the order pay page. Each page gets the current order id alone as its sub-order list.
 */
package com.obmetia.cdflehu.deal.module.order

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.module.order.bean.OrderAmountResp
import com.obmetia.cdflehu.deal.module.order.view.OrderMergePayDialog

// 查询订单金额，如果多笔合并支付才展示确认支付弹框，否则直接确认支付页面
internal class OrderAmountObserver(
    private val activity: OrderDetailActivity,
    private val ancestorOrderId: String
) : Observer<OrderAmountResp> {

    override fun onChanged(t: OrderAmountResp) {
        // This check runs first, so a response carrying this message never reaches any payment
        // screen.
        if (!t.logisticsControl.isNullOrEmpty()) {
            t.logisticsControl.showToast(activity)
            return
        }
        // Both flags must be exactly true. A multi-order response without mixed-pay support, or
        // with either flag null, takes the single-order route below.
        if (t.multipleOrder == true && t.supportMixPay == true) {
            OrderMergePayDialog(t, activity.orderId!!, ancestorOrderId)
                .show(activity.supportFragmentManager)
        } else {
            val listSub = ArrayList<String>()
            listSub.add(activity.orderId!!)
            // Only a prePaidCardStatus equal to 1 takes the gift card route. Null or any other
            // value falls through to plain payment.
            if (t.prePaidCardStatus != null && t.prePaidCardStatus == 1) {
                ARouter.getInstance().build("/deal/giftCardCheck")
                    .withString("orderID", activity.orderId!!)
                    .withString("giftCardAmount", t.prePaidCardAmount)
                    .withStringArrayList("subOrderID", listSub)
                    .navigation()
            } else {
                ARouter.getInstance().build("/deal/orderPay")
                    .withString("orderID", activity.orderId!!)
                    .withStringArrayList("subOrderID", listSub)
                    .navigation()
            }
        }
    }
}
