/*
 * Shows the tracking history of one logistics package for an order. initView takes the package
 * from the intent's orderLogistics extra and builds a header (carrier and tracking number, a copy
 * button, a grid of goods pictures) above a vertical list. initData reads the order ids and asks
 * OrderViewModel for the track, and the observer in initDataObserver puts the result into the list
 * adapter. Pull to refresh reruns initData, and both the observer and showError end the refresh
 * animation.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.copy2Clipboard
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.adapter.GoodsGridLayoutAdapter
import com.obmetia.cdflehu.deal.module.order.adapter.OrderLogisticsAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsListItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.json.JSONObject

class OrderLogisticsActivity : BaseVMActivity<OrderViewModel>() {

    private val layoutId: Int = R.layout.order_logistics_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    private var orderId: String? = null

    private var ancestorOrderId: String? = null

    /**
     * Package from the orderLogistics extra, set in initView and read by both the header and the
     * track request, so its carrier, number and package id go into the request as null if initData
     * runs before initView.
     */
    private var orderLogisticsList: OrderLogisticsListItem? = null

    /**
     * Starts with no rows; each observed track list replaces its data, and the header built in
     * setHeaderView sits above the rows.
     */
    private val orderLogisticsAdapter = OrderLogisticsAdapter(emptyList())

    override fun initView() {
        super.initView()
        val tvCenter = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        tvCenter.text = resources?.getString(R.string.order_logistics_title)
        tvCenter.visibility = View.VISIBLE
        val imgBack = findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderLogisticsAdapter
        // Must be read before setHeaderView, which builds every header field from this value.
        orderLogisticsList = intent.getParcelableExtra("orderLogistics")
        setHeaderView()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        // The ids are read again on every call, including each pull to refresh, because
        // initRefreshLayout sends refresh to this method.
        orderId = intent.getStringExtra("orderId")
        ancestorOrderId = intent.getStringExtra("ancestorOrderId")

        // With no orderId no request is sent, so the list keeps its current rows.
        orderId?.let {
            mViewModel.getOrderLogisticsTrack(
                OrderLogisticsReq(
                    it,
                    orderLogisticsList?.logisticsCompany,
                    orderLogisticsList?.logisticsNo,
                    orderLogisticsList?.packageId
                )
            )
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mOrderLogisticsTrackList.observe(this) {
            // A null emission is ignored; a list ends the refresh and replaces the adapter rows.
            it?.let { list ->
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.finishRefresh()
                orderLogisticsAdapter.setNewData(list)
            }
        }
    }

    private lateinit var tvName: TextView
    private lateinit var tvCopy: TextView

    private fun setHeaderView() {
        val headerView = LayoutInflater.from(this).inflate(R.layout.item_logistics_herader_layout, null)
        tvName = headerView.findViewById(R.id.tvKey)
        tvCopy = headerView.findViewById(R.id.tvValue)
        val recyclerViewGoods = headerView.findViewById<RecyclerView>(R.id.recyclerViewGoods)
        // For example, carrier X and number 123 give the text X 123.
        tvName.text = "${orderLogisticsList?.logisticsCompany} ${orderLogisticsList?.logisticsNo}"
        // The copy button shows only when a tracking number exists.
        if (orderLogisticsList?.logisticsNo.isNullOrEmpty()) {
            tvCopy.visibility = View.GONE
        } else {
            tvCopy.visibility = View.VISIBLE
        }
        tvCopy.setOnClickListener {
            // Falls back to an empty string when the number is null; the toast shows only when
            // copy2Clipboard reports success.
            var newCode = ""
            if (orderLogisticsList?.logisticsNo != null) {
                newCode = orderLogisticsList?.logisticsNo!!
            }
            if (copy2Clipboard(this, newCode)) {
                showToast("\u5df2\u590d\u5236\u5230\u526a\u5207\u677f", this, 0)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Goods pictures are laid out five per row; with no pictures the grid gets no adapter and
        // stays empty.
        recyclerViewGoods.layoutManager = GridLayoutManager(this, 5)
        recyclerViewGoods.adapter = orderLogisticsList?.pictures?.let {
            GoodsGridLayoutAdapter(it)
        }
        orderLogisticsAdapter.setHeaderView(headerView)
    }


    private fun initRefreshLayout() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.let {
            it.setRefreshHeader(LHRefreshLottieHeader(this))
        }
        refreshLayout?.setOnRefreshListener {
            initData()
        }
    }

    /**
     * Ends the refresh animation on failure too, so a pull that fails does not leave the header
     * spinning.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.finishRefresh()
    }


    override fun getPageName(): String = "express_detail"
    override fun getTrackProperties(): JSONObject {
        val property = super.getTrackProperties()
        // Tags analytics with the ancestor order id, passed through emptyToNA, not with orderId.
        property.put("order_id", ancestorOrderId.emptyToNA())
        return property
    }
}
