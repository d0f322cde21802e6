/*
 * Shows a bottom-anchored dialog that lists an order's logistics entries and opens a detail screen
 * when one is tapped. The list passed in goes into LogisticsListDialogAdapter when the dialog is
 * constructed, so the rows come only from that list and nothing here reloads it. initView sets the
 * title, the close button, the RecyclerView and the item click. Each click copies the tapped item,
 * orderId and ancestor_order_id into an Intent for OrderLogisticsActivity.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.OrderLogisticsActivity
import com.obmetia.cdflehu.deal.module.order.adapter.LogisticsListDialogAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * mContext serves both as the layout manager's context and as the Intent's source;
 * ancestor_order_id may be null and is forwarded unchanged.
 */
class OrderLogisticsListDialog(val mContext: Context
                               , private val logisticsList: List<OrderLogisticsListItem>
                               , private val orderId:String
                               , private val ancestor_order_id:String?
                                ) : BaseDialogFragment() {
    private val layoutId = R.layout.order_logistics_dialog

    private val orderLogisticsAdapter = LogisticsListDialogAdapter(logisticsList)
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }

    override fun initView() {
        mRootView?.findViewById<TextView>(R.id.tvTitle)?.text = "查看物流"
        // dismiss runs before the tracking call, so the click is recorded after the dialog has
        // closed.
        mRootView?.findViewById<ImageView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        mRootView?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(mContext).apply {
                orientation = RecyclerView.VERTICAL;
            }
            adapter = orderLogisticsAdapter
        }

        // The cast lets the item go into putExtra as an OrderLogisticsListItem; an item of any
        // other type would throw a ClassCastException here.
        orderLogisticsAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            item as OrderLogisticsListItem
            val intent = Intent(mContext, OrderLogisticsActivity::class.java)
            intent.putExtra("orderLogistics", item)
            intent.putExtra("orderId",orderId)
            intent.putExtra("ancestorOrderId",ancestor_order_id)
            startActivity(intent)
        }

    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return  -1f
    }

    override fun initData() {
        super.initData()
    }

}
