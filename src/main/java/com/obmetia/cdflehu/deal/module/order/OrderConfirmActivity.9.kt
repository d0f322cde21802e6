package com.obmetia.cdflehu.deal.module.order

import android.os.CountDownTimer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.SubsidyItem
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.obmetia.cdflehu.network.report.ClientReportManger
import org.json.JSONObject

@Route(path = "/deal/orderConfirm")
// 下单页面
class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {
    companion object

    @Autowired(name = "orderConfirmStr")
    @JvmField
    var mOrderConfirmStr: String? = null
    @Autowired(name = "reqMerchantList")
    @JvmField
    var mReqMerchantList: List<OrderCartMerchantItem>? = null

    private var mCurrCustomsInfo: CustomsInfo? = null
    private var currInvoiceInfo: InvoiceEditInfo? = null
    private var countDownTimer: CountDownTimer? = null

    private var reportStartTime = 0L
    private var hasReport = false

    // 重置商户优惠券为不使用
    private fun resetMerchantCoupon(isNeedShowTips: Boolean, isUnused: Boolean?) {
        // True if any merchant already has a selected coupon, whether or not it is the "-1" entry.
        val isSelectedMerchantCoupon = mViewModel.mMerchantList.value?.any { it.merchantCouponList?.any { it.isSelected } == true } == true
        // With isUnused null or true, an existing merchant selection is kept. Only an explicit
        // false, or no selection at all, switches every merchant to its "-1" coupon.
        if (isUnused != false && isSelectedMerchantCoupon) {
            return
        }

        // 提示只弹一次
        var isTipsShown = false
        mViewModel.mMerchantList.value?.forEachIndexed { index, merchantInfo ->
            val item = merchantInfo.merchantCouponList?.find { it.couponID == "-1" }
            if (item != null) {
                item.isSelected = true
                // The request's merchant list is read by the same index, so its order must match
                // mMerchantList.
                val merchant = mViewModel.mOrderConfirmReq.value?.merchantList?.get(index)
                merchant?.merchantCouponList = listOfNotNull(item)

                // isTipsShown limits the toast to one per call, however many merchants are
                // switched.
                if (isNeedShowTips && !isTipsShown) {
                    showToast("订单只可使用一张优惠券，已为您切换为平台优惠券", this, 1)
                }
                isTipsShown = true
            }
        }
    }

    // 积分切换
    private fun updateMerchantIntegral(merchantID: String?) {
        // The key combines merchant and purchase type, e.g. merchant "m1" with type 2 gives
        // "m1_2". A null part becomes the text "null".
        val key = "${merchantID}_${mViewModel.mCurrPurchaseType.value?.purchaseTypeID}"
        val map = mViewModel.mMerchantIntegralMap.value
        if (map?.contains(key) == true) {
            val integralItem = map[key]
            mViewModel.mMerchantList.value?.apply {
                forEachIndexed { index, merchantInfo ->
                    if (merchantInfo.merchantID == merchantID) {
                        val item = merchantInfo.merchantIntegralList?.find { it.integralID == integralItem?.integralID }
                        item?.isSelected = true
                        val merchant = mViewModel.mOrderConfirmReq.value?.merchantList?.get(index)
                        merchant?.merchantIntegralList = listOfNotNull(item)
                    }
                }
            }
        }

        // The confirm request runs even when no integral choice is stored for this key.
        requestConfirm()


    }

    // 平台优惠券切换，重置商户优惠券
    fun updatePlatformCoupon(coupon: Coupon?, isUnused: Boolean?) {
        val item = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.find { it.couponID == coupon?.couponID }
        item?.isSelected = true
        // If no platform coupon matches, listOfNotNull sends an empty list.
        mViewModel.mOrderConfirmReq.value?.platformCouponList = listOfNotNull(item)

        var isNeedShowTips = false
        mViewModel.mMerchantList.value?.forEach {
            val merchantCoupon = it.merchantCouponList?.filter { it.isSelected && it.couponID != "-1" }
            isNeedShowTips = !merchantCoupon.isNullOrEmpty()
        }

        resetMerchantCoupon(isNeedShowTips, isUnused)

        requestConfirm()
    }

    private fun resetPlatformCoupon(isNeedShowTips: Boolean?, isUnused: Boolean?) {
        val isSelected = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.any { it.isSelected } == true
        // This mirrors the merchant rule. A selected platform coupon is kept unless isUnused is
        // false.
        if (isUnused != false && isSelected) {
            return
        }

        val item = mViewModel.mConfirmOrderInfo.value?.platformCouponList?.find { it.couponID == "-1" }
        if (item != null) {
            item.isSelected = true
            mViewModel.mOrderConfirmReq.value?.platformCouponList = listOfNotNull(item)

            if (isNeedShowTips == true) {
                showToast("订单只可使用一张优惠券，已为您切换为商户优惠券", this, 1)
            }
        }


    }

    private fun updatePlatformSubsidy(item: SubsidyItem?) {
        // Subsidies are matched by name, and the first match wins.
        val subsidy = mViewModel.mConfirmOrderInfo.value?.platFormSubsidy?.find { it?.subsidyName == item?.subsidyName }
        subsidy?.isSelected = true
        mViewModel.mOrderConfirmReq.value?.platFormSubsidy = listOfNotNull(subsidy)
        requestConfirm()
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            EventType.SELECTED_ADDRESS_SUCCESS -> {
                (event.obj as AddressItem).apply {
                    mViewModel.mCurrAddress.value = this
                    mViewModel.updatePurchaseAddressMap(this)
                }

                updateAddressView()
            }

            EventType.ADD_ADDRESS_SUCCESS -> {
                requestAddressList()
            }

            EventType.INVOICE_FINISHED -> {
                mViewModel.updateInvoiceMap(event.obj as InvoiceEditInfo)
                updateMerchantInvoice(currInvoiceInfo?.merchantID)
            }

            EventType.CUSTOMS_INFO_CONFIRM -> {
                mCurrCustomsInfo = event.obj as CustomsInfo
                updateCustomsView()
            }

            EventType.CDF_BEIJING_BIND_SUCCESS -> {
                // A successful bind resumes the order creation it interrupted.
                showDefaultLoading()
                requestCreateOrder()
            }

            // After login the page reopens with the same arguments and no transition animation, so
            // it loads again under the new session.
            EventType.LOGIN_SUCCESS -> {
                finish()
                overridePendingTransition(0, 0)
                ARouter.getInstance().build("/deal/orderConfirm")
                    .withTransition(0, 0).withBoolean("isFromCart", false)
                    .withString("orderConfirmStr", mOrderConfirmStr)
                    .withObject("reqMerchantList", mReqMerchantList)
                    .navigation()
            }

            EventType.LOGIN_FAIL -> {
                finish()
            }
        }

    }

    override fun getPageName(): String = "order_confirm"


    private fun reportTtiCheckLog(traceId: String?, scanText: String?) {
        // The hasReport check under the lock makes the TTI report fire at most once per activity
        // instance.
        synchronized(this){
            if (hasReport) return
            hasReport = true
            val endTime = System.currentTimeMillis()
            // 页面 tti 超过 2 秒时上报追踪日志
            val isTTiExceeded296 = (endTime - reportStartTime) / 1000.0 >= 2.0
            if(isTTiExceeded296){
                val traceValueJson = JSONObject()
                traceValueJson.put("getPageName",getPageName())
                traceValueJson.put("duration",endTime - reportStartTime)
                traceValueJson.put("traceId",traceId)
                traceValueJson.put("scanText",scanText)
                ClientReportManger.reportTraceLog(subTag = "trace_page_tti_check", level = 2, traceValueJson.toString())
            }

            //性能监控：上报页面的tti时间
            val traceValue = "{'longValue':" + (endTime - reportStartTime) + "}"
            ClientReportManger.reportMetricLog(level = 1, subTag = "metric_page_tti_order_confirm", traceValue)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling stops the timer from ticking into a destroyed activity.
        countDownTimer?.cancel()
    }

}
