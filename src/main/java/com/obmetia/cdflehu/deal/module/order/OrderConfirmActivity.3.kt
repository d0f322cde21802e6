package com.obmetia.cdflehu.deal.module.order

import android.view.View
import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.deal.module.order.bean.CreateOrderReq
import com.obmetia.cdflehu.deal.module.order.bean.GiftCartInfo
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderLimitGoodsInfo
import com.obmetia.cdflehu.deal.module.order.bean.RecipientInfo
import com.obmetia.cdflehu.deal.module.order.bean.UserCustomsInfo
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.obmetia.cdflehu.network.viewstate.StateType

/**
 * 确认订单页面
 */
class OrderConfirmActivity : BaseVMActivity<OrderViewModel>() {

    @JvmField
    var mOrderConfirmStr: String? = null
    private var createOrderReq: CreateOrderReq? = null
    private var mCurrCustomsInfo: CustomsInfo? = null

    private lateinit var mHeaderView: View

    override fun initDataObserver() {
        super.initDataObserver()
        val activity = this
        mViewModel?.apply {
            loadState.observe(this@OrderConfirmActivity) {
                when (it?.urlKey) {
                    "confirmOrder" -> {
                        if (it?.code == StateType.ERROR) {
                            hideDefaultLoading()
                            changeConfirmStatus(true)
                            showErrorDialog(it?.message, true)
                        }
                    }
                    "createOrder" -> {
                        // On any create failure the loading is hidden and confirm re-enabled so
                        // the user can submit again. A plain NETWORK_ERROR shows no toast.
                        if (it?.code == StateType.ERROR || it?.code == StateType.NETWORK_ERROR) {
                            hideDefaultLoading()
                            changeConfirmStatus(true)

                            // A response head code of -10020 opens an AntiFraudDialog instead of a
                            // toast. Only a non-empty requestId from its callback resends
                            // createOrder; a null or empty id ends the flow with the confirm
                            // button already re-enabled.
                            if (it?.responseHeadCode == -10020) {
                                DialogHelper.showDialog(
                                    AntiFraudDialog(activity).setCallBack { _, requestId: String? ->
                                        if (requestId?.isNotEmpty() == true) {
                                            requestCreateOrder(requestId)
                                        }
                                    }
                                )
                            } else if (it?.code == StateType.ERROR) {
                                showToast(it?.message, this@OrderConfirmActivity, 1)
                            }
                        }
                    }
                    "getUserCardBalance", "getPrepaidCardAccount" -> {
                        // If the balance or prepaid account lookup fails, the order is
                        // re-confirmed without gift card payment rather than left waiting.
                        if (it?.code == StateType.ERROR || it?.code == StateType.NETWORK_ERROR) {
                            requestGiftCardConfirm(false, "")
                        }
                    }
                }
            }


            mGiftCardMobileNo.observe(this@OrderConfirmActivity) {
                if (it != null) {
                    // A null mobile number is ignored. An empty one re-confirms without gift card
                    // payment.
                    if (it.isNotEmpty()) {
                        getGiftBalanceInfo(it)
                    } else {
                        requestGiftCardConfirm(false, "")
                    }
                }
            }

            mGiftCardBalance.observe(this@OrderConfirmActivity) {
                if (it != null) {
                    requestGiftCardConfirm(it.isUseBalance, it.remainAmount)
                }
            }


            mConfirmOrderInfo.observe(this@OrderConfirmActivity) {
                // The header is added only once, on the first confirm result, since later results
                // find headerLayout already set.
                if (mMerchantAdapter?.headerLayout == null) {
                    mMerchantAdapter?.addHeaderView(mHeaderView)
                }
                val modifyList: List<OrderLimitGoodsInfo>? = it?.orderModify
                val showErrStr: String = it.responseHead?.resultMessage ?: ""
                hideDefaultLoading()
                //更新金额显示
                setBottomView()
                if (showErrStr.isNotEmpty()) {
                    showToast(showErrStr, this@OrderConfirmActivity, 1)
                }
                if (!modifyList.isNullOrEmpty()) {
                    showLimitGoodsDialog(modifyList)
                }
            }

            mMerchantList.observe(this@OrderConfirmActivity) {
                mMerchantAdapter?.setNewData(it)
            }

            mCurrAddress.observe(this@OrderConfirmActivity) { address ->
                updateAddressView()
                // On an address change the merchant list is refreshed with the new
                // logisticsControl only when a list is already loaded.
                mMerchantList?.value?.let { updateMerchantList(it, address?.logisticsControl) }
            }

            mCreateOrderInfo.observe(this@OrderConfirmActivity) {
                hideDefaultLoading()
                if (it != null) {
                    Nav.startOrderPayActivity(this@OrderConfirmActivity, it.orderInfoList, it.orderFlowID ?: "", it.merchantOrderList, it.orderSourceType)
                }
            }
            mPlatformPromotionList.observe(this@OrderConfirmActivity) {
                //平台活动

            }
            mGiftCardInfo.observe(this@OrderConfirmActivity) {
                //预付卡支付，更新金额
                mMultiMerchantList?.value?.let { updateOrderPromotionView(it) }
                setBottomView()

            }

            mPurchaseTypeList.observe(this@OrderConfirmActivity) {
                if (it.isNullOrEmpty()) {
                    tv_biz_order_type.setText(getString(R.string.biz_default_order_purchase_type))
                } else {
                    getCurrBizOrderTypeViewData(it)
                }
            }

            mCurrPurchaseType.observe(this@OrderConfirmActivity) {
                if (it != null) {
                    val purchaseTypeId = it.id
                    showLoadingDialog("")
                    requestPurchaseConfirm(purchaseTypeId)
                }
            }
        }

    }

    //采购类型确认订单接口
    private fun requestPurchaseConfirm(purchaseTypeID: String?) {
        showDefaultLoading()
        val giftCardAmount = mViewModel?.mGiftCardBalance?.value?.remainAmount
        // The request is parsed again from mOrderConfirmStr on each call, so every purchase type
        // change starts from the same base payload. If parsing yields null, confirmOrder is
        // skipped below.
        val confirmReq = JsonParseUtils.parseObject(mOrderConfirmStr.toString(), OrderConfirmReq::class.java)
        val merchantList = mViewModel?.mMultiMerchantList?.value

        // Remarks are written into the merchant list before it is attached to the request.
        updateMerchantRemark(merchantList)

        confirmReq?.merchantList = mViewModel?.mMultiMerchantList?.value
        confirmReq?.purchaseTypeID = purchaseTypeID

        // Gift card use is forced on here. userBalance is the remainAmount read above, which is
        // null when no balance was loaded.
        mViewModel?.mGiftCardBalance?.value?.isUseBalance = true

        confirmReq?.isUseGiftCardPay = true
        confirmReq?.userBalance = giftCardAmount

        // This stored request is what requestCreateOrder reads for isUseGiftCardPay and the
        // platform subsidy and coupon lists.
        mViewModel?.mOrderConfirmReq?.value = confirmReq
        mViewModel?.mOrderConfirmReq?.value?.let {
            mViewModel?.confirmOrder(it)
        }
    }

    /**
     * 创建订单
     */
    fun requestCreateOrder(rid: String? = null) {
        val isUseGiftCardPay = mViewModel?.mOrderConfirmReq?.value?.isUseGiftCardPay ?: false
        val giftCardInfo: GiftCartInfo? = mViewModel!!.mGiftCardInfo.value
        // The gift card amount is sent only when gift card pay is on and the amount is non-empty,
        // otherwise "".
        val giftCardAmount = if (isUseGiftCardPay && (giftCardInfo?.giftCardAmount?.isNotEmpty() == true)) {
            giftCardInfo.giftCardAmount.toString()
        } else {
            ""
        }
        val currAddress: AddressItem? = mViewModel!!.mCurrAddress.value
        // The country is fixed to "中国" and the sixth field is always empty.
        val recipientInfo = RecipientInfo(
            currAddress?.address,
            currAddress?.aid,
            currAddress?.cityName,
            "中国",
            currAddress?.areaName,
            "",
            currAddress?.linkName,
            currAddress?.phone,
            currAddress?.provinceName
        )
        updateMerchantRemark(mViewModel!!.mCreateMerchantList.value)
        val orderConfirmReq = mViewModel!!.mOrderConfirmReq.value
        val createOrderBean = CreateOrderReq(
            mViewModel!!.mCreateMerchantList.value,
            orderConfirmReq?.platFormSubsidy ?: emptyList(),
            orderConfirmReq?.platformCouponList ?: emptyList(),
            recipientInfo,
            giftCardAmount,
            UserManager.mobile ?: "",
            UserManager.cdfMemberCode,
            UserCustomsInfo(
                idCode = mCurrCustomsInfo?.idCode,
                realName = mCurrCustomsInfo?.realName,
                mobileNo = mCurrCustomsInfo?.mobileNo
            ),
            UserManager.memberCode,
            AntiFraudManager.getDeviceId(),
            rid
        )
        this.createOrderReq = createOrderBean
        mViewModel!!.createOrder(createOrderBean, this)
        // Confirm stays disabled until a result arrives, and the createOrder failure branch
        // re-enables it.
        changeConfirmStatus(false, true)
    }
}
