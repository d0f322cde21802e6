/*
 * Runs the order payment screen. It reads the order and sub-order IDs from the launching Intent,
 * asks PayOrderViewModel for payment info, lists the payment options and starts the chosen
 * payment. Results come back through the view model's LiveData: mGetPayInfo fills the list and
 * starts the expiry countdown, loadState picks which payment channel to launch, and mCheckOrder
 * opens the success page. A payment result can also arrive through onActivityResult, through
 * onNewIntent, or from the status check in onResume once the first load is done. Leaving the
 * screen by back key, dialog or timeout goes through goPage, which picks the next page from
 * mIsMultiAllCreated.
 */
package com.obmetia.cdflehu.deal.module.pay

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.Base64Util
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.timeToDate
import com.obmetia.cdflehu.base.util.toTime
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.pay.adapter.OrderPayListAdapter
import com.obmetia.cdflehu.deal.module.pay.bean.AliPayRequest
import com.obmetia.cdflehu.deal.module.pay.bean.Payment
import com.obmetia.cdflehu.deal.module.pay.vm.PayOrderViewModel
import com.obmetia.cdflehu.network.NetworkConfig
import com.obmetia.cdflehu.pay.PayManager
import com.obmetia.cdflehu.xlog.CLog
import kotlinx.android.synthetic.main.pay_order_activity.*
import java.net.URLEncoder
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @description : 订单支付
 */
@Route(path = "/deal/orderPay")
class OrderPayActivity : BaseVMActivity<PayOrderViewModel>() {

    override fun getLayoutId(): Int = R.layout.pay_order_activity

    /**
     * Set from the "orderID" extra at injection. Every view model call and every navigation from
     * this screen passes it on.
     */
    @JvmField
    var mOrderID: String? = null

    @JvmField
    var mSubOrderID: ArrayList<String>? = null

    /**
     * goPage branches on -1, 0 and 1 only. Any other value makes goPage do nothing.
     */
    @JvmField
    var mIsMultiAllCreated: Int = -1

    /*支付信息加载后置为 false，onResume 时据此检查订单状态*/
    private var isFirstLoad: Boolean? = true

    /**
     * Set to false only when the loaded pay info has an expireTime of zero or less. After that,
     * doPay ignores clicks.
     */
    private var isCanPay: Boolean? = true

    /**
     * When false, the title back button asks for confirmation and goPage may open an order page.
     * When true, both just finish.
     */
    @JvmField
    var mIsJustFinish: Boolean? = true

    private var mAdapter: OrderPayListAdapter? = null

    /**
     * 到期时间（毫秒）
     */
    private var mExpireDate: Long? = null

    /**
     * 当前时间
     */
    private var mNowData: Long? = null

    /**
     * 支付倒计时
     */
    var countDownTimer: CountDownTimerUtils? = null

    override fun initView() {
        // Fills mOrderID, mSubOrderID, mIsMultiAllCreated and mIsJustFinish from the Intent. It
        // must run before the adapter below is built with mOrderID.
        ARouter.getInstance().inject(this)
        super.initView()

        /*设置中心标题为支付订单*/
        titleBar?.findViewById<TextView>(R.id.tvCenter)?.run {
            visibility = View.VISIBLE
        }
        titleBar?.findViewById<TextView>(R.id.tvCenter)?.text = "支付订单"

        titleBar?.findViewById<ImageView>(R.id.imgBack)?.also {
            it.setOnClickListener {
                if (mIsJustFinish == false) {
                    goBackDialog.show()
                } else {
                    finish()
                }
            }
        }

        // Starts with an empty list. The rows arrive later through setNewData in the mGetPayInfo
        // observer.
        mAdapter = OrderPayListAdapter(this, emptyList(), mViewModel, mOrderID.toString())
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        payRecyclerview.layoutManager = manager
        payRecyclerview.adapter = mAdapter

        /*点击修改当前支付对象*/
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val payment = adapter?.getItem(position) as Payment
            // Selecting a row replaces currPayment, and the currPayment observer then updates
            // currPaymentKey. All rows are redrawn because the previously selected row must change
            // too.
            mViewModel?.currPayment?.value = payment
            mAdapter?.notifyDataSetChanged()
        }

        /*立即支付*/
        btnGoPay?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = it.getLastClickTime()
            //与上一次点击间隔超过 800ms 或为 Checkable 时才响应
            if ((currentClickTime - lastClickTime > 800L) || (it is Checkable)) {
                //把当前点击的时间纳入统计
                it.setLastClickTime(currentClickTime)
                // The ID is read before doPay runs. It is saved on every accepted click, whether
                // or not a payment actually starts. initData later reads it back as
                // lastSuccessPayId.
                val lastPayId = mViewModel?.currPayment?.value?.paymentID.toString()
                doPay()
                KVUtils.asyncSaveData("order_last_pay_id", lastPayId)
            }
        }
    }

    /*
    * paymentID 为 2 或 4 时走微信小程序支付，其余通过 getPay 获取支付参数
    * */
    fun doPay() {
        // All three values (ID, key and name) come from whichever Payment is in currPayment when
        // the click happens.
        if (isCanPay == true) {
            val paymentCode = mViewModel?.currPayment?.value?.paymentID.toString()
            if (paymentCode.isNotEmpty()) {
                if ("2" == paymentCode || "4" == paymentCode) {
                    wechatPay(paymentCode)
                } else {
                    // For these channels, the call only requests the parameters. The actual
                    // payment launch happens later, in the loadState observer, once urlKey names
                    // the channel.
                    mViewModel?.getPay(mOrderID.toString(),
                        paymentCode,
                        mViewModel?.currPayment?.value?.paymentKey.toString())
                }
            }

            DealTrack.trackPayOrder(this, mOrderID.toString(),
                mViewModel?.currPayment?.value?.paymentName.toString())
        }
    }

    /**
     * 微信小程序支付
     */
    fun wechatPay(paymentId: String) {
        // Only the first sub-order ID is sent. An empty string is passed when there is no
        // sub-order list.
        PayManager.payWechatMiniPro(this,
            UserManager.userId.toString(),
            mOrderID.toString(),
            paymentId,
            "release",
            NetworkConfig.getBaseApiHost(),
            mSubOrderID?.get(0) ?: "")
    }

    override fun initData() {
        super.initData()
        // The saved ID defaults to an empty string, so a first-time user still gets a valid
        // request. No request is made when mOrderID is null.
        val lastSuccessPayId = KVUtils.getData("order_last_pay_id", "") as String
        mOrderID?.let {
            mViewModel?.getPayInfo(it, lastSuccessPayId)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()

        mViewModel?.let {
            // Each urlKey branch reads its payload from the value already stored in mGetPay. A
            // branch therefore does nothing if the matching field (aliPay, unionPay or bestPay) is
            // null.
            it.loadState.observe(this) {
                it?.urlKey?.let {
                    when (it) {
                        "alipay" -> {
                            /*处理支付宝支付*/
                            mViewModel?.mGetPay?.value?.aliPay?.let {
                                val request =
                                    JsonParseUtils.parseObject<AliPayRequest>(it.request,
                                        AliPayRequest::class.java)
                                // The app scheme in the request is rewritten before the inner
                                // appPayRequest is serialized back to JSON and handed to
                                // PayManager.
                                request?.appPayRequest?.appScheme =
                                    request?.appPayRequest?.appScheme?.replace("tripurxAndroid",
                                        "cdfsunrisepay")
                                PayManager.payAliPayMiniPro(this,JsonParseUtils.toJSON(request?.appPayRequest))
                            }
                        }
                        "union_pay" -> {
                            /*处理云闪付支付*/
                            mViewModel?.mGetPay?.value?.unionPay?.let {
                                // The unionPay object goes through three steps: serialized to
                                // JSON, Base64-encoded without line breaks, then URL-encoded. The
                                // last step escapes characters such as '+', '/' and '=', which
                                // Base64 can produce.
                                val result = JsonParseUtils.toJSON(it)
                                val encodeStr = Base64Util.encodeToString(result.toByteArray(),
                                    Base64.NO_WRAP)
                                val resultBase64Encode = URLEncoder.encode(encodeStr, "UTF-8")
                                Navigation.toUnionPayPage(resultBase64Encode,
                                    it.data?.backUrl,
                                    it.data?.frontUrl)
                            }
                        }
                        "checkOrder" -> {
                            // This hides the loading indicator shown by checkOrderStatus.
                            hideDefaultLoading()
                        }
                        "bestpay" -> {
                            mViewModel?.mGetPay?.value?.bestPay?.let {
                                val reqPar = it.requestPayPara
                                // BestPay starts only when requestPayPara is non-empty and parses
                                // to a non-empty map.
                                if (!reqPar.isNullOrEmpty()) {
                                    val map = JsonParseUtils.json2Map(reqPar)
                                    if (map.isNotEmpty()) {
                                        PayManager.payBestPay(this, map)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            it.mGetPayInfo.observe(this, Observer {
                // Marks the first load as done, which lets onResume check the order status from
                // then on.
                isFirstLoad = false
                payAmount?.let { v ->
                    v.text =
                        String.format(resources.getString(R.string.order_goods_price), it?.amount)
                }

                val dataList = it?.paymentList
                // Copies bankSubsidy and label onto every listed payment whose paymentID matches a
                // subsidy entry. If two entries share an ID, the later one wins. Payments with no
                // match keep their values.
                it?.paymentSubsidy?.let { ps ->
                    if (dataList != null) {
                        dataList.forEach { child ->
                            ps.forEach { parent ->
                                if (child.paymentID == parent.paymentID) {
                                    child.bankSubsidy = parent.bankSubsidy
                                    child.label = parent.label
                                }
                            }
                        }
                    }
                }

                // The list is passed to the adapter after the subsidy merge, so the rows show the
                // merged values.
                mAdapter?.setNewData(dataList)

                /* 到期时间如果是0的话就代表无效了*/
                val expireTime = it?.expireTime!!
                // An expireTime of zero or less takes the else branch below: paying is disabled
                // and the timeout dialog opens at once.
                if (expireTime > 0) {
                    findViewById<TextView>(R.id.expireTime).visibility = View.VISIBLE

                    mExpireDate = if (it?.expireDate != null) {
                        it?.expireDate!!.timeToDate("yyyy-MM-dd HH:mm:ss").time
                    } else {
                        null
                    }

                    mNowData = if (it?.nowDate != null) {
                        it?.nowDate!!.timeToDate("yyyy-MM-dd HH:mm:ss").time
                    } else {
                        null
                    }

                    // 剩余支付时间 = 到期时间 - now 时间
                    if (mExpireDate != null) {
                        // The remaining time uses both server-supplied times rather than the
                        // device clock. Example: expireDate minus nowDate is 90,000 ms, so the
                        // countdown runs 90 s, ticks every 1,000 ms, and the first tick passes 90
                        // to toTime.
                        val lf = (mExpireDate!!.toLong() - mNowData!!.toLong())
                        if (lf > 0) {
                            // The timer is created only once. Later pay-info loads restart it with
                            // the new remaining time instead of starting a second timer.
                            if (countDownTimer == null) {
                                countDownTimer =
                                    CountDownTimerUtils.getCountDownTimer(this)
                                        .setMillisInFuture(lf)
                                        .setCountDownInterval(1000L)
                                        .setTickDelegate { millisUntilFinished ->
                                            val msg =
                                                "支付剩余时间: ${(millisUntilFinished / 1000).toTime()}"
                                            findViewById<TextView>(R.id.expireTime)?.let {
                                                it.text = msg
                                            }
                                        }.setFinishDelegate {
                                            // When the countdown ends, the same dialog opens as
                                            // for a non-positive expireTime.
                                            timeDoneDialog.show()
                                        }
                                countDownTimer!!.start()
                            } else {
                                countDownTimer!!.reStart(lf)
                            }
                        }
                    }

                } else {
                    // Blocks doPay for the rest of this screen's life, because nothing sets
                    // isCanPay back to true.
                    isCanPay = false
                    timeDoneDialog.show()
                }
            })

            it.mGetPay.observe(this, Observer {
            })

            it.currPayment.observe(this, Observer {
                // Kept in step with the selected payment, so currPaymentKey always matches
                // currPayment.
                currPaymentKey = it?.paymentKey
            })

            /*检查支付状态结果页面判断*/
            it.mCheckOrder.observe(this, Observer {
                it?.let {
                    // Only a successful check leaves the screen. It forwards the order and
                    // sub-order IDs plus the payment ID and code, broadcasts PAY_SUCCESS, and then
                    // closes this page.
                    if (it.isSuccessPay == true) {
                        ARouter.getInstance()
                            .build("/deal/paySuccess")
                            .withInt("isMultiAllCreated", mIsMultiAllCreated)
                            .withString("orderID", mOrderID)
                            .withString("payType",mViewModel?.currPayment?.value?.paymentID.toString())
                            .withString("paymentCode",mViewModel?.mGetPay?.value?.paymentCode.toString())
                            .withStringArrayList("subOrderID", mSubOrderID)
                            .navigation()

                        EventBusUtils.notifyEvent(EventType.PAY_SUCCESS, "", "")
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Built on first use only. Its "放弃" button runs goPage, and "继续付款" has no handler here.
     */
    private val goBackDialog by lazy {
        CommonDialog(
            this,
            "是否放弃本次付款?", "放弃", "继续付款"
        ).setNegativeClick {
            goPage()
        }
    }

    /**
     * Shared by the countdown finish and the non-positive expireTime case. Its only button leaves
     * through goPage.
     */
    private val timeDoneDialog by lazy {
        CommonDialog(
            this,
            "支付超时，订单已取消，请重新下单", "知道了"
        ).setNegativeClick {
            goPage()
        }
    }

    var currPaymentKey: String? = null

    fun goPage() {
        // For -1, an order page opens only when mIsJustFinish is false and a first sub-order
        // exists. More than one sub-order opens the order list, and exactly one opens its detail
        // page. Both -1 and 1 always finish. Any other value leaves the activity open.
        when (mIsMultiAllCreated) {
            -1 -> {
                if (mIsJustFinish == false) {
                    mSubOrderID?.let { subOrderID ->
                        subOrderID.firstOrNull()?.let {
                            if (subOrderID.size > 1) {
                                ARouter.getInstance().build("/deal/orderList").navigation()
                            } else {
                                ARouter.getInstance()
                                    .build("/deal/orderDetail")
                                    .withString("ancestorOrderId", mOrderID)
                                    .withString("orderId", mSubOrderID?.get(0))
                                    .navigation()
                            }
                        }
                    }
                }
                finish()
            }
            0 -> {
                finish()
            }
            1 -> {
                ARouter.getInstance()
                    .build("/deal/orderList")
                    .navigation()
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers paySuccess. Any other result code is just logged.
        if (requestCode == 1000) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    paySuccess()
                }
                CLog.i("翼支付支付结果 ---->  resultCode: $resultCode ")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val uri = intent?.data;
            if (uri != null) {
                // The result comes from query parameters on the new Intent's data URI. An Intent
                // without data is ignored.
                val errCode = uri?.getQueryParameter("errCode")
                val errStr = uri?.getQueryParameter("errStr")
                CLog.i("支付宝小程序支付结果 ---->  errCode = $errCode ------ errStr = $errStr ")

                /*支付结果code*/
                //		0000 支付成功
                if ("0000" == errCode) {
                   // Any other errCode is only logged, and the screen stays open.
                   paySuccess()
                }
            }
        }
    }

    /*支付成功*/
    fun paySuccess() {
        // Reports success with the paymentCode from the last getPay response. The view model's
        // resulting check is what drives navigation.
        mViewModel?.paySuccess(mOrderID.toString(),
            mViewModel?.mGetPay?.value?.paymentCode.toString())
    }

    override fun onResume() {
        super.onResume()
        // Does nothing until pay info has set mExpireDate. The check compares against the device
        // clock, unlike the countdown, which uses server times.
        mExpireDate?.let {
            if (mExpireDate!! - System.currentTimeMillis() <= 0) { //到期了
                findViewById<TextView>(R.id.expireTime)?.let {
                    it.text = "支付剩余时间: 00:00:00"
                }
                // Builds a new dialog on every resume past expiry, not the lazy timeDoneDialog.
                CommonDialog(
                    this,
                    "支付超时，订单已取消，\n 请重新下单", "知道了"
                ).setNegativeClick {
                    goPage()
                }.show()
            } else {
                if (isFirstLoad == false) checkOrderStatus()
            }
        }
    }

    private fun checkOrderStatus() {
        // The loading indicator is hidden again in the "checkOrder" branch of the loadState
        // observer.
        showDefaultLoading(false)
        mViewModel?.checkOrder(mOrderID.toString())
    }

    override fun onBackPressed() {
        // The system back key skips goBackDialog and goes straight to goPage. When
        // mIsMultiAllCreated is not -1, 0 or 1, back therefore does nothing.
        goPage()
    }

    override fun getPageName(): String {
        return "checkout"
    }
}
