/*
 * Shows a payment reminder for an order made of several sub-orders, then sends the user to one of
 * two payment routes. The constructor builds OrderMergePayAdapter from orderAmountResp.orderList
 * and orderId. initView fills the hint and total from orderAmountResp and attaches the adapter.
 * Pressing confirm dismisses the dialog, gathers the sub-order ids and navigates through ARouter,
 * passing ancestorOrderId as "orderID" on both routes.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.base.widget.view.AmountTextView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.OrderMergePayAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderAmountResp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * orderId is used only by the adapter; ancestorOrderId is the id sent to whichever route is
 * chosen.
 */
class OrderMergePayDialog(private val orderAmountResp: OrderAmountResp, private val orderId: String, private val ancestorOrderId: String): BaseDialogFragment() {

    private val layoutId = R.layout.order_merge_pay_dialog

    private val orderMergePayAdapter = OrderMergePayAdapter(orderAmountResp.orderList,orderId)

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }

    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = "支付提醒"
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        mRootView?.findViewById<TextView>(R.id.tvHint)?.text = orderAmountResp.title

        // Both lookups are nullable, so if the layout lacks these views the amount and the confirm
        // click are skipped without error.
        val btnConfirm = mRootView?.findViewById<LinearLayoutCompat>(R.id.btnConfirm)
        val tvAmount = mRootView?.findViewById<AmountTextView>(R.id.tvAmount)
        tvAmount?.text = orderAmountResp.totalAmount
        mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@OrderMergePayDialog.context).apply {
                orientation = RecyclerView.VERTICAL;
            }
            adapter = orderMergePayAdapter
        }

        btnConfirm?.setOnClickListener {
            dismiss()
            // Entries whose orderId is null are dropped, so three orders with one null id yield
            // two ids, and an empty orderList sends an empty list.
            val subOrderList = arrayListOf<String>()
            orderAmountResp.orderList.forEach {
                it.orderId?.let { orderId ->
                    subOrderList.add(orderId)
                }
            }

            // Only a status of exactly 1 goes to the gift card check, which also receives
            // prePaidCardAmount; any other value goes straight to order payment.
            if(orderAmountResp.prePaidCardStatus == 1) {
                ARouter.getInstance().build("/deal/giftCardCheck")
                    .withString("orderID", ancestorOrderId)
                    .withString("giftCardAmount", orderAmountResp.prePaidCardAmount)
                    .withStringArrayList("subOrderID", subOrderList)
                    .navigation()
            }else {
                ARouter.getInstance().build("/deal/orderPay")
                    .withString("orderID", ancestorOrderId)
                    .withStringArrayList("subOrderID", subOrderList).navigation()

            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return  -1f
    }
}
