/*
 * Shows the orders for one status tab in a paged list, with pull-to-refresh and load-more, and
 * backs the list with OrderViewModel. initData requests page 1, and initDataObserver receives each
 * page from mOrderListResp: it replaces the adapter data for page 1 and appends it for later
 * pages. Row buttons start the cancel, pay, extend-receipt, confirm-receipt and logistics flows,
 * and each one observes a LiveData that the view model returns for that request. Cancel and
 * confirm post an event bus message on success, and onMessageEventReceived reloads from page 1
 * when a message touches orders this tab's status shows.
 */
package com.obmetia.cdflehu.deal.module.order

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.order.adapter.OrderListAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderItem
import com.obmetia.cdflehu.deal.module.order.bean.OrderLogisticsReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderMergePayReq
import com.obmetia.cdflehu.deal.module.order.view.OrderLogisticsListDialog
import com.obmetia.cdflehu.deal.module.order.view.OrderMergePayDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import kotlinx.android.synthetic.main.order_list_fragment.*

class OrderListFragment : BaseVMFragment<OrderViewModel>() {
    companion object {
        /**
         * The status goes under the "status" key that initView reads back; a fragment built
         * without it keeps status null, and then neither refreshData nor load-more sends a
         * request.
         */
        fun newInstance(status: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("status", status)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int = R.layout.order_list_fragment
    var status: String? = null
    // The observer adds this view as the end-of-list footer, so initView must set it before the
    // first page arrives.
    private lateinit var mFooterView: View
    var mOrderLogisticsListDialog: OrderLogisticsListDialog? = null
    var orderListAdapter = OrderListAdapter(emptyList())
    private val pageSize: Int = 10
    // page is the last page shown, and loadPage is the page last requested. They differ only while
    // a load-more is pending: with page 2 shown, load-more sets loadPage to 3, and page becomes 3
    // only when that list arrives.
    var page: Int = 1
    // The observer writes this value, but the end-of-list check reads the response's own
    // totalPage.
    var totalPage: Int = 1
    private var loadPage: Int = 1
    override fun initView() {
        super.initView()
        status = arguments?.getString("status")
        mFooterView = LayoutInflater.from(context).inflate(
            R.layout.layout_footer_loading_finished,
            null
        )
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // A tap on the row and a tap on tvDetail both open the same order detail screen.
        orderListAdapter.setOnItemClickListener { adapter, view, position ->
            val orderItem = adapter.getItem(position) as OrderItem
            Navigation.toOrderDetail(orderItem.orderId, orderItem.ancestorOrderId)
        }
        recyclerView.adapter = orderListAdapter
        orderListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val orderItem = adapter.getItem(position) as OrderItem
            when (view.id) {
                R.id.tvDetail -> {
                    Navigation.toOrderDetail(orderItem.orderId, orderItem.ancestorOrderId)
                }
                R.id.tvCancel -> {
                    // Both tracking calls fire when the cancel button is tapped, before the
                    // dialog, so a user who then picks "暂不取消" is still tracked.
                    DealTrack.cancelOrder(
                        activity as BaseActivity, orderItem, orderItem.buyType
                    )
                    DealTrack.cancelOrderDetail(activity as BaseActivity, orderItem)
                    // 弹窗
                    CommonDialog(
                        activity as BaseActivity,
                        "是否取消订单？",
                        "暂不取消",
                        "确定取消"
                    )
                        .setPositiveClick {
                            // Each confirm creates a new LiveData observed against this fragment's
                            // lifecycle. A null result counts as failure and shows nothing.
                            val liveData = mViewModel.cancelOrder(OrderDetailReq(orderItem.orderId))
                            liveData.observe(this) {
                                if (it == null) {
                                    return@observe
                                } else {
                                    "申请取消成功".showToast(activity, 0)
                                    // The cancelled row is not edited here; the ORDER_CANCEL event
                                    // makes the "all", "prepay" and "delivery" tabs reload.
                                    EventBusUtils.notifyEvent(EventType.ORDER_CANCEL, "", "")
                                }
                            }
                        }
                        .show()
                }
                R.id.tvPay -> {
                    // The pay flow runs only when ancestorOrderId is non-null; for other orders
                    // the tap does nothing.
                    if(orderItem.ancestorOrderId != null){
                        val liveData = mViewModel.orderAmount(OrderMergePayReq(orderItem.orderId, orderItem.ancestorOrderId))
                        liveData.observe(this) {
                            // A non-empty logisticsControl message blocks payment and is shown to
                            // the user instead.
                            if(!it.logisticsControl.isNullOrEmpty()){
                                it.logisticsControl.showToast(activity)
                                return@observe
                            }

                            // Both nullable flags must be exactly true for merged payment. For
                            // example, multipleOrder true with supportMixPay null falls through to
                            // the single-order path.
                            if(it.multipleOrder == true && it.supportMixPay == true){
                                // 合并多笔订单支付
                                activity?.supportFragmentManager?.let { fragmentManager ->
                                    OrderMergePayDialog(it, orderItem.orderId!!, orderItem.ancestorOrderId).show(fragmentManager)
                                }
                            }else{

                                // The single-order path sends a list that holds only this order's
                                // id, and it throws if orderId is null.
                                val subOrderIDs  = arrayListOf<String>(orderItem.orderId!!)
                                // Only a prePaidCardStatus of 1 routes to the gift card check with
                                // prePaidCardAmount; any other value, null included, goes straight
                                // to the pay screen.
                                if(it.prePaidCardStatus != 1){

                                    ARouter.getInstance()
                                        .build("/deal/orderPay")
                                        .withString("orderID", orderItem.orderId!!)
                                        .withStringArrayList("subOrderID", subOrderIDs)
                                        .navigation()

                                }else{
                                    ARouter.getInstance()
                                        .build("/deal/giftCardCheck")
                                        .withString("orderID", orderItem.orderId!!)
                                        .withString("giftCardAmount", it.prePaidCardAmount)
                                        .withStringArrayList("subOrderID", subOrderIDs)
                                        .navigation()
                                }
                            }
                        }
                    }
                }
                R.id.tvExtended -> {
                    CommonDialog(activity as BaseActivity,"确定延长收货时间？\n每笔订单只能延长一次哦","取消","确定")
                        .setPositiveClick{
                            val liveData = mViewModel.delayReceive(OrderDetailReq(orderItem.orderId))
                            liveData.observe(this) {
                                if (it == null) {
                                    return@observe
                                } else {
                                    "申请延长收货成功".showToast(activity, 0)
                                    // Unlike cancel and confirm, extending posts no event: it
                                    // copies the new operationInfo into the row and redraws only
                                    // the row at the position captured when the button was tapped.
                                    orderItem.operationInfo = it.operationInfo
                                    orderListAdapter.notifyItemChanged(position)
                                }
                            }
                        }.show()
                }
                R.id.tvConfirm -> {
                    CommonDialog(activity as BaseActivity,"确认收到货了吗？","取消","确认收货")
                        .setPositiveClick{
                            val liveData = mViewModel.confirmReceive(OrderDetailReq(orderItem.orderId))
                            liveData.observe(this) {
                                if (it == null) {
                                    return@observe
                                } else {
                                    "确认收货成功".showToast(activity, 0)
                                    // CONFIRM_RECEIVE_SUCCESS makes the "all" and "receive" tabs
                                    // reload.
                                    EventBusUtils.notifyEvent(EventType.CONFIRM_RECEIVE_SUCCESS, "", "")
                                }
                            }
                        }.show()
                }
                R.id.tvExpress -> {
                    val liveData = mViewModel.getOrderLogisticsList(OrderLogisticsReq(orderItem.orderId))
                    liveData.observe(this) {
                        // A null or empty package list does nothing. With exactly one package the
                        // logistics screen opens directly; with more, a dialog lets the user pick
                        // one.
                        if(!it.isNullOrEmpty()){
                            activity?.let {activity ->
                                if(it.size == 1){
                                    val intent: Intent = Intent(mContext, OrderLogisticsActivity::class.java)
                                    intent.putExtra("orderLogistics", it[0])
                                    intent.putExtra("orderId", orderItem.orderId)
                                    intent.putExtra("ancestorOrderId", orderItem.ancestorOrderId)
                                    startActivity(intent)
                                }else{
                                    mOrderLogisticsListDialog = OrderLogisticsListDialog(
                                        activity,
                                        it,
                                        orderItem.orderId,
                                        orderItem.ancestorOrderId
                                    )
                                    mOrderLogisticsListDialog?.show(activity.supportFragmentManager)
                                }
                            }
                        }
                    }
                }

            }
        }
        initRefreshLayout()
        // The default loading state is shown only while the fragment is attached to its activity.
        if (isAdded) {
            showDefaultLoading()
        }
    }

    override fun initData() {
        super.initData()
        refreshData()
    }
    override fun initDataObserver() {
        mViewModel.mOrderListResp.observe(this) {
            // Both indicators are stopped whatever started the request, because a single response
            // handles refresh and load-more alike.
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            // A null response or list leaves the page number, the adapter and the loading state
            // unchanged.
            if (it == null || it.list == null) return@observe
            else {
                hideDefaultLoading()
                // The page number moves to the requested page only now that its data has arrived,
                // so a failed load-more keeps the old page.
                page = loadPage
                if (page == 1) {
                    if (it.list.isEmpty()) {
                        // The empty layout is set only when the first page comes back with no
                        // orders.
                        orderListAdapter.setEmptyView(
                            R.layout.item_order_list_empty_layout,
                            recyclerView
                        )
                    }
                    orderListAdapter.setNewData(it.list)
                } else {
                    orderListAdapter.addData(it.list)
                }
                // The finished footer is removed on every response and added back only at the end,
                // so it never appears twice or in the middle of the list.
                orderListAdapter.removeAllFooterView()
                // For example, with totalPage 3, receiving page 3 turns load-more off and shows
                // the footer if rows exist. A totalPage of 0 is also treated as the end. A null
                // totalPage falls into the else branch and stores 1.
                if (it.totalPage == 0 || page == it.totalPage) {
                    refreshLayout?.setEnableLoadMore(false)
                    if (orderListAdapter.data.isNotEmpty()) {
                        orderListAdapter.addFooterView(mFooterView)
                    }
                } else {
                    totalPage = it.totalPage ?: 1
                }
            }
        }
    }

    private fun initRefreshLayout() {
        // 顶部图标设置
        refreshLayout?.setRefreshHeader(LHRefreshLottieHeader(activity))
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(activity))
        refreshLayout?.setOnRefreshListener {
            refreshData()
        }
        refreshLayout?.setOnLoadMoreListener {
            status?.let {
                // The request asks for the next page after the one shown; the page number is
                // raised only once that page's list arrives.
                loadPage = page + 1
                mViewModel.getOrderList(it, loadPage, pageSize)
            }
        }

    }

    private fun refreshData() {
        page = 1
        loadPage = 1
        // Load-more is turned on again here because the observer turns it off at the last page.
        refreshLayout?.setEnableLoadMore(true)
        status?.let {
            // page is 1 at this point, so this request and any later load-more start again from
            // the first page.
            mViewModel.getOrderList(it, page, pageSize)
        }
    }

    // On error the page numbers are left as they are; only the loading and refresh indicators are
    // cleared.
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        hideDefaultLoading()
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    // Each event reloads only the tabs whose status strings can show the affected orders. A tab
    // with any other status ignores that event and keeps its current list.
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            EventType.CONFIRM_RECEIVE_SUCCESS, EventType.EXTENDED_SUCCESS -> {
                if (status == "all" || status == "receive") {
                    refreshData()
                }
            }
            EventType.ORDER_CANCEL, EventType.PAY_SUCCESS -> {
                if (status == "all" || status == "prepay" || status == "delivery") {
                    refreshData()
                }
            }
            EventType.ORDER_DELETE -> {
                if (status == "all") {
                    refreshData()
                }
            }
            // A sent refund reloads every tab except "prepay". A null status still calls
            // refreshData, which then sends no request.
            EventType.REFUND_SEND_SUCCESS -> {
                if (status != "prepay") {
                    refreshData()
                }
            }
            else -> {
            }
        }
    }

    // This is the page name the base fragment reports for this screen.
    override fun getPageName(): String = "order_list"
}
