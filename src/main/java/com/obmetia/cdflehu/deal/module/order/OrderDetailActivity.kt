/*
 * Shows one order's details and runs its status and after-sale actions. The order id comes from
 * the launching intent or a later one. initData records the monotonic clock and asks
 * OrderViewModel for the detail. The mOrderDetailResp observer then fills the address, price,
 * goods and button sections and starts status-specific countdowns. Click handlers are built once
 * in initView but read orderId and mData when tapped, so they follow the last response. The
 * activity is also the goods adapter's refund callback, and a refund-sent event reloads the page.
 */
package com.obmetia.cdflehu.deal.module.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.util.timeToDate
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.order.adapter.OrderDetailAdapter
import com.obmetia.cdflehu.deal.module.order.adapter.OrderDetailPriceAdapter
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.obmetia.cdflehu.deal.module.order.bean.OrderGoodsEntity
import com.obmetia.cdflehu.deal.module.order.view.OrderLogisticsListDialog
import com.obmetia.cdflehu.deal.module.order.view.PushSettingDialog
import com.obmetia.cdflehu.deal.module.order.view.ServicePhoneDialog
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.obmetia.cdflehu.deal.module.refund.RefundDetailActivity
import com.obmetia.cdflehu.deal.module.refund.RefundGoodsAmountActivity
import com.obmetia.cdflehu.deal.module.refund.RefundSelectGoodsActivity
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsAmountReq
import com.obmetia.cdflehu.deal.module.refund.bean.RefundGoodsIdList
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @Description: 订单详情页面
 */
@Route(path = "/deal/orderDetail")
class OrderDetailActivity : BaseVMActivity<OrderViewModel>(), (OrderGoodsEntity) -> Unit {

    override fun getLayoutId(): Int = R.layout.order_detail_activity

    /**
     * Starts empty and is refilled by setNewData on every detail response, so the RecyclerView
     * keeps the same adapter instance across reloads.
     */
    private var orderListAdapter: OrderDetailAdapter = OrderDetailAdapter(listOf())
    private var orderDetailPriceAdapter: OrderDetailPriceAdapter = OrderDetailPriceAdapter(listOf())
    /**
     * The seven action buttons are bound in initView before initOnClick runs, and initOnClick
     * attaches their listeners, so that order must hold or the lateinit access throws.
     */
    private lateinit var tvRefund: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvPay: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvExpress: TextView
    private lateinit var tvExtended: TextView
    private lateinit var tvDraw: TextView
    /**
     * Created on the first response that needs it and kept afterwards; each later response cancels
     * it and, if time remains, calls reStart instead of building a new one.
     */
    private var payCountDownTimer: CountDownTimerUtils? = null
    private var receiveCountDownTimer: CountDownTimerUtils? = null
    /**
     * Starts true and is cleared both when a detail response arrives and when showError runs.
     */
    var isLoading = true

    /**
     * Latest detail response; click handlers and delayed navigations read it at run time rather
     * than capturing a copy.
     */
    var mData: OrderDetailResp? = null

    //订单物流列表弹框
    var mOrderLogisticsListDialog: OrderLogisticsListDialog? = null

    //订单Id
    var orderId: String? = null
    /**
     * Read from the intent first, then overwritten by each detail response, and sent to every
     * refund screen started from here.
     */
    var ancestorOrderId: String? = null
    var isFromPaySuccess: Boolean? = false
    /**
     * Monotonic clock value taken just before each detail request, used to add the request's
     * elapsed time to the server timestamp in the prepay countdown.
     */
    private var elapsedRealtime: Long = 0

    /**
     * Binds views and listeners, then reads the intent extras; loading itself waits for initData.
     */
    override fun initView() {
        super.initView()
        initRefreshLayout()
        tvRefund = findViewById(R.id.tvRefund)
        tvCancel = findViewById(R.id.tvCancel)
        tvPay = findViewById(R.id.tvPay)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvExpress = findViewById(R.id.tvExpress)
        tvExtended = findViewById(R.id.tvExtended)
        tvDraw = findViewById(R.id.tvDraw)

        findViewById<TextView>(R.id.tvMore).visibility = View.GONE
        //初始化订单商品列表
        findViewById<RecyclerView>(R.id.shopList).apply {
            layoutManager = LinearLayoutManager(this@OrderDetailActivity).also { it.orientation = LinearLayoutManager.VERTICAL }
            adapter = orderListAdapter
        }
        //初始化订单费用列表
        findViewById<RecyclerView>(R.id.priceList).apply {
            layoutManager = LinearLayoutManager(this@OrderDetailActivity).also { it.orientation = LinearLayoutManager.VERTICAL }
            adapter = orderDetailPriceAdapter
        }
        // The activity implements (OrderGoodsEntity) -> Unit, so the goods adapter's refund tap
        // lands in invoke below.
        orderListAdapter.refundOnClick = this
        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        // Listeners are attached before orderId is read from the intent, which works because each
        // handler looks up orderId only when tapped.
        initOnClick()
        // A missing extras bundle leaves the flag null, which the check below treats as false.
        isFromPaySuccess = intent.extras?.getBoolean("isFromPaySuccess",false)
        orderId = intent.extras?.getString("orderId")
        ancestorOrderId = intent.extras?.getString("ancestorOrderId")

        mViewModel.viewModelScope.launch(Dispatchers.IO){
        }

        mViewModel.viewModelScope.launch(Dispatchers.Main){
        }

        if((isFromPaySuccess ?: false) == true){
            showPushSetDialog(from = "paySuccess")
        }


    }

    /**
     * Does nothing when orderId is null, so the page body stays hidden and no countdown starts.
     */
    override fun initData() {
        super.initData()
        orderId?.let {
            // The timestamp must be taken before the request so the prepay branch can measure the
            // time the round trip and rendering took.
            elapsedRealtime = SystemClock.elapsedRealtime()
            mViewModel.getOrderDetail(it)
        }
    }

    /**
     * Hides the body and clears the titles so old content is not shown while the new order loads;
     * only orderId and ancestorOrderId are read from the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            findViewById<ConstraintLayout>(R.id.constrainBody).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.tvTitle).text = ""
            findViewById<AppCompatTextView>(R.id.tvTitleHint).text = ""
            findViewById<TextView>(R.id.tvMore).visibility = View.GONE
            tvDraw.visibility = View.GONE
            orderId = it.extras?.getString("orderId")
            ancestorOrderId = it.extras?.getString("ancestorOrderId")
            // If the new intent has no orderId, initData does nothing and the body stays
            // invisible.
            initData()
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LHRefreshLottieHeader(this))
        // Pull-to-refresh reuses initData; finishRefresh is called later by either the observer or
        // showError.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            initData()
        }
    }

    /**
     * Shows the push-setting dialog at most once for each of the two tags: the flag is saved as
     * soon as the dialog is shown, whatever the user chooses.
     */
    private fun showPushSetDialog(from: String = "paySuccess"){
        // Any value of from other than "paySuccess" uses the refund tag.
        val topTag =  if(from == "paySuccess") "push_setting_pay_success_dialog" else  "push_setting_refund_dialog"

        if(!(KVUtils.getData( topTag , false) as Boolean )){
            PushSettingDialog(this,from).apply {
                setConfirmClickListener { _, _ ->
                    mViewModel.setOrderPushSetting(true)
                }
                setRejectClickListener {
                    mViewModel.setOrderPushSetting(false)
                }
                show(supportFragmentManager)
            }
            KVUtils.asyncSaveData(topTag,true)
        }
    }

    override fun initDataObserver() {
        // Each response resets the loading state, cancels both countdowns and re-renders
        // everything. The status branch runs after upDataOrderDetailLayout on purpose, so its
        // visibility changes override the generic ones set there.
        mViewModel.mOrderDetailResp.observe(this) {
            isLoading = false
            it?.let { data ->
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                ancestorOrderId = data.ancestorOrderId
                mData = data
                // Cancelling first means a timer left running from an earlier status cannot keep
                // writing into tvTitleHint once the status changes.
                payCountDownTimer?.cancel()
                receiveCountDownTimer?.cancel()
                findViewById<ConstraintLayout>(R.id.constrainBody).visibility = View.VISIBLE
                hideDefaultLoading()
                upDataOrderNoAndAddressLayout(data)
                upDataOrderDetailLayout(data)
                findViewById<AppCompatTextView>(R.id.tvTitle).text = data.statusTitle
                findViewById<AppCompatTextView>(R.id.tvTitleHint).text = data.statusSubtitle
                data.status?.also { status ->
                    when (status) {
                        "prepay" -> {
                            // Clears the subtitle so it stays blank when no countdown starts, for
                            // example when payTime is missing or already past.
                            findViewById<AppCompatTextView>(R.id.tvTitleHint).text = ""
                            val endTimeMillis = data.payTime?.let { payTime ->
                                payTime.timeToDate("yyyy-MM-dd HH:mm:ss")?.time
                            }
                            // 服务端时间加上请求后经过的时长
                            val mSystemTimestamp: Long =
                                data.systemTimestamp?.let { timestamp ->
                                    timestamp + SystemClock.elapsedRealtime() - elapsedRealtime
                                } ?: System.currentTimeMillis()

                            // Overrides the serviceLayout made visible in upDataOrderDetailLayout,
                            // so unpaid orders hide the service row.
                            findViewById<RelativeLayout>(R.id.serviceLayout).visibility = View.GONE

                            // Example: a server timestamp of T sent at elapsed 10,000 ms and
                            // observed at elapsed 12,500 ms gives a current time of T+2,500. With
                            // payTime at T+127,500 ms, finalTime is 125,000 ms.
                            endTimeMillis?.let { endTime ->
                                val finalTime = endTime - mSystemTimestamp
                                if (payCountDownTimer == null) {

                                    // A finalTime of zero or less starts no timer, and the hint
                                    // stays empty.
                                    if (finalTime > 0) {
                                        payCountDownTimer = CountDownTimerUtils.getCountDownTimer(this)
                                            .setMillisInFuture(finalTime)
                                            .setCountDownInterval(1000)
                                            .setTickDelegate { millisUntilFinished ->
                                                val minutes = (millisUntilFinished / 1000 / 60).toString().padStart(2, '0')
                                                // Minutes are not wrapped at 60. Example: 125,000 ms
                                                // gives "02:05", and 3,700,000 ms gives "61:40".
                                                val seconds = (millisUntilFinished / 1000 % 60).toString().padStart(2, '0')
                                                val formattedTime = "${minutes}:${seconds}"
                                                val total = formattedTime
                                                findViewById<AppCompatTextView>(R.id.tvTitleHint).text = total
                                            }
                                            .setFinishDelegate {
                                                findViewById<AppCompatTextView>(R.id.tvTitleHint).text = "00:00"
                                            }
                                        payCountDownTimer?.start()
                                    }
                                } else {
                                    if (finalTime > 0) {
                                        // The existing timer was cancelled above, so a
                                        // non-positive finalTime leaves it stopped.
                                        payCountDownTimer?.reStart(finalTime)
                                    }
                                }
                            }
                        }

                        "receive" -> {
                            // The auto-confirm countdown only runs for receive orders whose
                            // deliveryStatus is "2"; other receive orders keep the statusSubtitle
                            // shown above.
                            if (data.deliveryStatus == "2") {
                                findViewById<AppCompatTextView>(R.id.tvTitleHint).text = ""
                                val endTimeMillis = data.confirmTime?.let { confirmTime ->
                                    confirmTime.timeToDate("yyyy-MM-dd HH:mm:ss")?.time
                                }
                                // Unlike the prepay branch, the server timestamp is used without
                                // adding elapsed time, falling back to the device clock when it is
                                // absent.
                                val mSystemTimestamp: Long = data.systemTimestamp ?: System.currentTimeMillis()
                                endTimeMillis?.let { endTime ->

                                    val finalTime = endTime - mSystemTimestamp

                                    if (receiveCountDownTimer == null) {
                                        if (finalTime > 0) {
                                            receiveCountDownTimer = CountDownTimerUtils.getCountDownTimer(this)
                                                .setMillisInFuture(finalTime)
                                                .setCountDownInterval(1000)
                                                .setTickDelegate { millisUntilFinished ->
                                                    val mDay = millisUntilFinished / (1000 * 60 * 60 * 24)
                                                    // Only the largest non-zero unit is shown. Example:
                                                    // 90,000,000 ms gives 1 day. 3,000,000 ms gives 0
                                                    // days, 0 hours and 50 minutes, so the minute text
                                                    // is shown.
                                                    val mHour = millisUntilFinished / (1000 * 60 * 60) % 24
                                                    val mMinute = millisUntilFinished / (1000 * 60) % 60
                                                    val mSecond = millisUntilFinished / 1000 % 60

                                                    // If fewer than 1,000 ms remain, every unit is zero,
                                                    // no branch matches and the previous text stays
                                                    // until the finish callback runs.
                                                    if(mDay > 0){
                                                        findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
                                                            "($mDay 天后自动确认收货)"
                                                    }else if(mHour > 0){
                                                        findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
                                                            "($mHour 小时后自动确认收货)"
                                                    }else if (mMinute > 0){
                                                        findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
                                                            "($mMinute 分钟后自动确认收货)"
                                                    }else if (mSecond > 0){
                                                        findViewById<AppCompatTextView>(R.id.tvTitleHint).text =
                                                            "($mSecond 秒后自动确认收货)"
                                                    }

                                                }
                                                .setFinishDelegate {
                                                    findViewById<AppCompatTextView>(R.id.tvTitleHint).text = "(已自动确认收货)"
                                                }
                                            receiveCountDownTimer?.start()
                                        }
                                    } else {
                                        if (finalTime > 0) {
                                            receiveCountDownTimer?.reStart(finalTime)
                                        }
                                    }
                                }
                            }
                        }

                        "close" -> {
                            // tvMore was hidden in upDataOrderDetailLayout, so only closed and
                            // finished orders show it.
                            findViewById<TextView>(R.id.tvMore).visibility = View.VISIBLE
                        }

                        "delivery" -> {

                        }

                        "finish" -> {
                            findViewById<TextView>(R.id.tvMore).visibility = View.VISIBLE
                        }
                        else -> {

                        }
                    }
                }
                // Runs after upDataOrderDetailLayout, so tvRefund is hidden when showRefund is not
                // true even if canRefund made it visible.
                if(data.operationInfo?.showRefund != true) tvRefund.visibility = View.GONE
            }
        }

    }

    //初始化订单时间、订单id、收货详情布局
    private fun upDataOrderNoAndAddressLayout(data: OrderDetailResp) {
        //复制订单号
        findViewById<AppCompatTextView>(R.id.tvOrderNo).apply {
            // Each response attaches a new copy handler; it copies userOrderId from the response
            // it was built with.
            text = String.format(resources.getString(R.string.order_detail_id_text), data.userOrderId)
            singleClick {
                DealTrack.copyOrderNumber(
                    this@OrderDetailActivity,
                    data, ""
                )
                //获取剪贴板管理器：
                val cm = this.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("Label", data.userOrderId)
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
                "订单号复制成功".showToast(this@OrderDetailActivity)
            }

        }
        findViewById<AppCompatTextView>(R.id.tvBuyTime).text = String.format(resources.getString(R.string.order_detail_time), data.orderTime)
        // A null address becomes the text "null", and only trailing newlines are trimmed before it
        // is joined under the name and phone.
        findViewById<AppCompatTextView>(R.id.tvAddress).text = data.userName + "  " + data.mobile + '\n' + data.address?.trimEnd('\n')
        // The run branch hides the customs block when clearanceInfo is null, so a later response
        // without it does not leave an earlier one visible.
        data.clearanceInfo?.let {
            findViewById<ConstraintLayout>(R.id.customsInfoLayout).visibility = View.VISIBLE
            val customsString = it.realName + "  " + it.mobileNo + "\n" + it.idCode
            findViewById<AppCompatTextView>(R.id.tvCustoms).text = customsString
        }?: run {
            findViewById<ConstraintLayout>(R.id.customsInfoLayout).visibility = View.GONE
        }
        if(data.tip.isNullOrEmpty()){
            findViewById<AppCompatTextView>(R.id.tvCustomsHint).visibility = View.GONE
        }else{
            findViewById<AppCompatTextView>(R.id.tvCustomsHint).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvCustomsHint).text = data.tip
        }
        // The point section needs both a baiHua object and a non-empty title; a missing value is
        // shown as whatever the TextView renders for null.
        data.baiHua?.let {
            if(!it.title.isNullOrEmpty()){
                findViewById<ConstraintLayout>(R.id.pointLayout).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvPoint).text = it.title
                findViewById<AppCompatTextView>(R.id.tvPointSub).text = it.value
                findViewById<AppCompatImageView>(R.id.imgPoint).singleClick {
                    DealTrack.clickOrderCultivate(this@OrderDetailActivity,data,"")
                    // Navigation waits 300 ms after the tracking call and reads the URL from mData
                    // when it runs. An empty string is passed when no URL is present.
                    Handler(Looper.getMainLooper()).postDelayed({
                        Navigation.to(this@OrderDetailActivity,  mData?.baiHua?.url ?: "")
                    },300L)
                }
            }else{
                findViewById<ConstraintLayout>(R.id.pointLayout).visibility = View.GONE
            }
        }?: kotlin.run {
            findViewById<ConstraintLayout>(R.id.pointLayout).visibility = View.GONE
        }

    }

    //初始化商品列表、费用列表、按钮布局等
    private fun upDataOrderDetailLayout(data: OrderDetailResp) {
        // Each optional row is shown only when its text is non-empty and explicitly hidden
        // otherwise, so stale values from an earlier response never remain.
        if(data.returnCoupon.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.returnCouponLayout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.returnCouponLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvReturnCoupon).text = data.returnCoupon
        }

        orderDetailPriceAdapter.setNewData(data.priceInfoList)
        findViewById<TextView>(R.id.tvQuantity).text = String.format(resources.getString(R.string.order_total), data.quantity)
        findViewById<TextView>(R.id.tvPrice).text = data.realPrice
        // tvService is always made visible here, so the check below always shows serviceLayout;
        // only the prepay branch in the observer hides it afterwards.
        findViewById<AppCompatTextView>(R.id.tvService).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvCall).visibility = if(data.merchantPhone.isNullOrEmpty())  View.GONE else View.VISIBLE
        if((findViewById<AppCompatTextView>(R.id.tvService).visibility == View.GONE) && (findViewById<AppCompatTextView>(R.id.tvCall).visibility == View.GONE)){
            findViewById<RelativeLayout>(R.id.serviceLayout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.serviceLayout).visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.tvMerchantNum).text = data.merchantNum
        findViewById<AppCompatTextView>(R.id.tvMerchantNum).singleClick {
            DealTrack.clickShopServer(this@OrderDetailActivity,data)
            // Uses the same 300 ms delay and run-time mData lookup as the point-section click.
            Handler(Looper.getMainLooper()).postDelayed({
                Navigation.to(this@OrderDetailActivity,  mData?.merchantUrl ?: "")
            },300L)
        }

        if(data.invoice.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.receiptLayout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.receiptLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvReceipt).text = data.invoice
        }

        if(data.orderNote.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.remarkLayout).visibility = View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.remarkLayout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvRemark).text = data.orderNote
        }

        // Reset to hidden on every response; the observer's close and finish branches turn it back
        // on.
        findViewById<TextView>(R.id.tvMore).visibility = View.GONE
        // When operationInfo is null, the buttons keep whatever visibility the previous response
        // gave them.
        data.operationInfo?.let {
            tvCancel.visibility =if(it.canCancel == true)  View.VISIBLE else View.GONE
            tvPay.visibility = if(it.canPay == true)  View.VISIBLE else View.GONE
            tvExtended.visibility = if(it.canDelayReceipt == true)  View.VISIBLE else View.GONE
            tvExpress.visibility = if(it.canCheckLogistics == true)  View.VISIBLE else View.GONE
            tvConfirm.visibility = if(it.canConfirmReceipt == true)  View.VISIBLE else View.GONE
            tvRefund.visibility = if(it.canRefund == true)  View.VISIBLE else View.GONE
            tvDraw.visibility = if(it.canDrawLottery == true)  View.VISIBLE else View.GONE
        }
        // Must run after the visibility changes above, since the width depends on which buttons
        // are visible.
        initStatusBtnWidth()
        // showRefund and buyMode are set before setNewData, so the adapter already has them when
        // it binds the new list.
        orderListAdapter.showRefund = data.operationInfo?.showRefund ?: false
        orderListAdapter.buyMode = data.buyMode
        orderListAdapter.setNewData(data.detailList)
    }

    //初始化按钮宽度
    private fun initStatusBtnWidth() {
        // Evaluates to true only when all four buttons are visible; then each gets 75 dp instead
        // of 85 dp.
        val threeBo =
            (tvConfirm.visibility == View.VISIBLE) &&
                    (tvExtended.visibility == View.VISIBLE) &&
                    (tvExpress.visibility == View.VISIBLE) &&
                    (tvDraw.visibility == View.VISIBLE)
        val margin = getDp(10)
        // One LayoutParams instance with a 10 dp right margin is shared by all four buttons, so
        // each gets the same width, height and margin.
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            getDp(if (threeBo) 75 else 85),
            getDp(29)
        ) // 宽度，高度
        lp.rightMargin = margin
        tvConfirm.layoutParams = lp
        tvExtended.layoutParams = lp
        tvExpress.layoutParams = lp
        tvDraw.layoutParams = lp
    }

    //初始化按钮事件
    private fun initOnClick() {
        //查看物流
        // The 1500 ms window keeps repeated taps from firing several logistics requests.
        tvExpress.setOnClickListener(LogisticsClickListener(tvExpress, 1500L, this))

        //取消整单
        tvCancel.setOnClickListener {
            // A null orderId makes the tap do nothing, with no tracking and no dialog.
            orderId?.let { id ->
                DealTrack.cancelOrder(
                    this@OrderDetailActivity,
                    mData,
                    mData?.buyType,
                )
                DealTrack.cancelOrderDetail(
                    this@OrderDetailActivity,
                    mData,
                )
                CommonDialog(
                    this@OrderDetailActivity,
                    "是否取消订单？",
                    "暂不取消",
                    "确定取消"
                ).setPositiveClick {
                    // A blank id still shows the dialog, but confirming it does nothing.
                    if (!id.isNullOrBlank()) {
                        CancelOrderAction(this@OrderDetailActivity, id)()
                    }
                }.show()
            }
        }
        //确认收货
        tvConfirm.setOnClickListener {
            // The receipt tracking call runs only when the user confirms, not on the first tap.
            orderId?.let { id ->
                CommonDialog(
                    this@OrderDetailActivity,
                    "确认收到货了吗？",
                    "取消",
                    "确认收货"
                ).apply {
                    setPositiveClick {
                        DealTrack.receiveGoods(
                            this@OrderDetailActivity,
                            mData,
                        )
                        ConfirmReceiveAction(this@OrderDetailActivity, id)()
                    }
                    show()
                }
            }
        }
        //更多
        findViewById<TextView>(R.id.tvMore).let { it.setOnClickListener(MoreClickListener(it, 800, this)) }

        //延迟收货
        tvExtended.setOnClickListener {
            // Same pattern as confirm receipt: a dialog first, and the action only on the positive
            // button.
            orderId?.let { id ->
                CommonDialog(
                    this@OrderDetailActivity,
                    "确定延长收货时间？\n每笔订单只能延长一次哦",
                    "取消",
                    "确定"
                )
                    .setPositiveClick { DelayReceiveAction(this@OrderDetailActivity, id)() }
                    .show()
            }
        }
        //申请售后
        tvRefund.singleClick(1500L) {
            DealTrack.trackRefundClick(
                this@OrderDetailActivity,
                mData,
            )
            // Passes the page's own orderId, unlike the per-item refund path in invoke, which
            // passes the item's orderId.
            startActivity(
                Intent(this@OrderDetailActivity, RefundSelectGoodsActivity::class.java).putExtra(
                    "orderId",
                    orderId
                ).putExtra("ancestorOrderId", ancestorOrderId)
            )
        }

        //去支付
        tvPay.setOnClickListener(MergePayClickListener(tvPay, 1500L, this))
        //去抽奖
        tvDraw.singleClick {
            val url = mData?.linkUrl ?: ""
            // Returns before the tracking call, so tapping with no link records nothing.
            if(url.isNullOrEmpty())  return@singleClick
            DealTrack.drawLottery(
                this@OrderDetailActivity,
                mData,
                getPageName()
            )
            Navigation.to(this@OrderDetailActivity,url)
        }

        findViewById<ConstraintLayout>(R.id.shoppingNoticeLayout).setOnClickListener {
            // Does nothing when mData or its buyUrl is null.
            mData?.buyUrl?.let { uri -> Navigation.to(this@OrderDetailActivity,uri) }

        }

        findViewById<AppCompatTextView>(R.id.tvCall).setOnClickListener{
            mData?.merchantPhone?.let { phone ->
                ServicePhoneDialog(phone).show(supportFragmentManager)
            }
        }

        findViewById<AppCompatTextView>(R.id.tvService).singleClick {
            DealTrack.clickShop(this@OrderDetailActivity,mData, mData?.buyType)
            // The shop id is read from mData after the 300 ms delay; when it is null, nothing
            // opens.
            Handler(Looper.getMainLooper()).postDelayed({
                mData?.shopId?.let { shopId ->
                    "cdfapp://gathering_detail?venue_id=${shopId}&position=1".let {
                        Navigation.to(this@OrderDetailActivity, it)
                    }
                }
            },300L)

        }
    }

    /**
     * Mirrors the success path's cleanup so the refresh header and loading view finish even when
     * the request fails.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        isLoading = false
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        hideDefaultLoading()
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            // Reloads the current order after a refund is sent from another screen, so status,
            // buttons and timers update.
            EventType.REFUND_SEND_SUCCESS -> {
                initData()
            }
            else -> {}
        }
    }

    /**
     * Handles a refund tap from the goods list. Items with refundStatus "refund" start a new
     * refund, and any other status opens the existing refund's detail by refundNo.
     */
    override fun invoke(item: OrderGoodsEntity) {
        DealTrack.applyRefund(
            this,
            mData?.buyType,
            "退款",
            mData?.orderId,
            mData?.ancestorOrderId,
        )
        if (item.refundStatus == "refund") {
            // A cancelType of 0 sends the user to choose goods; any other value goes straight to
            // the amount screen with a precomputed key list.
            if (mData?.cancelType == 0) {
                startActivity(
                    Intent(this@OrderDetailActivity, RefundSelectGoodsActivity::class.java).putExtra(
                        "orderId",
                        item.orderId
                    ).putExtra("ancestorOrderId", ancestorOrderId)
                )
            } else {
                val goodsIdList = arrayListOf<RefundGoodsIdList>()
                val keyList = arrayListOf<String>()
                // With two or more linked goods, findLink gathers every key reachable from this
                // item so they are refunded together. Otherwise only the item's own key is sent,
                // and none if it is empty.
                if (!item.linkedGoods.isNullOrEmpty() && item.linkedGoods!!.size >= 2) {
                    findLink(item.key,keyList)
                    // Activity names are looked up in every detailList entry, as findLink
                    // searches every entry.
                    val goodsList = mData?.detailList?.flatMap { it.goodsList2 ?: listOf() } ?: listOf()
                    // The activity names come from the detail entry whose key matches the tapped
                    // item, not from the item object itself.
                    val selectedGoods = goodsList.find { it.t != null && it.t.key == item.key }
                    var activityNames = ""
                    selectedGoods?.t?.linkedActivities?.forEach {
                        it.activityName?.let { name ->
                            activityNames += "${name},"
                        }
                    }
                    if(activityNames.isNotEmpty()){
                        // Drops the trailing comma. Example: "A,B," becomes "A,B".
                        activityNames = activityNames.substring(0,activityNames.length - 1)
                        "该商品参与了${activityNames}，相关商品将一并退款".showToast(this@OrderDetailActivity)
                    }
                } else{
                    if(!item.key.isNullOrEmpty()){
                        keyList.add(item.key!!)
                    }
                }
                // All collected keys go in one RefundGoodsIdList under the tapped item's
                // merchantId.
                goodsIdList.add(RefundGoodsIdList(keyList, item.merchantId))
                startActivity(
                    Intent(
                        this@OrderDetailActivity,
                        RefundGoodsAmountActivity::class.java
                    )
                        .putExtra(
                            "refund_data",
                            RefundGoodsAmountReq(
                                goodsIdList,
                                item.orderId
                            )
                        ).putExtra("ancestorOrderId", ancestorOrderId)
                )
            }
        } else {
            startActivity(
                Intent(this@OrderDetailActivity, RefundDetailActivity::class.java).putExtra(
                    "orderId",
                    item.orderId
                ).putExtra("refund_id", item.refundNo).putExtra("ancestorOrderId", ancestorOrderId)
            )
        }

    }

    //递归查找关联商品的关联商品
    private fun findLink(key:String?, keyList:ArrayList<String>) {
        // keyList serves as the visited set. The contains check stops cycles: if A links B and B
        // links A and C, starting from A gives [A, B, C] and returns when A comes up again.
        if(key.isNullOrEmpty()) return
        if(keyList.contains(key)) return
        keyList.add(key)
        // This yields null when no entry has a goods item with this key, and also when
        // detailList is null.
        val selectedGoods = mData?.detailList?.firstNotNullOfOrNull { list ->
            list.goodsList2?.find {
                it.t != null && it.t.key == key
            }
        }
        // Skipping a link to itself only saves a call, because the contains check above would
        // return anyway.
        selectedGoods?.t?.linkedGoods?.forEach {
            if(key == it.key) return@forEach
            findLink(it.key,keyList)
        }
    }

    /**
     * This page name is also passed to the lottery tracking call.
     */
    override fun getPageName(): String {
        return "order_detail"
    }

    override fun getTrackProperties(): JSONObject {
        return super.getTrackProperties().apply {
            // Tracking uses the ancestor order id, which each response overwrites, rather than
            // orderId.
            put("order_id",ancestorOrderId.emptyToNA())
        }
    }
}
