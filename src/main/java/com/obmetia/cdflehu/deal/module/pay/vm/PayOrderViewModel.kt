/*
 * Runs the payment steps for one order through the repository, each wrapped in initiateRequest
 * with the shared loadState. Server replies are published to LiveData fields for observers.
 * getPayInfo fills the pay info and the chosen payment, and getPay and checkOrder store their
 * replies. The two success reports send data to the server but keep no reply.
 */
package com.obmetia.cdflehu.deal.module.pay.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.deal.module.pay.bean.CheckOrderResp
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayInfoResp
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayResp
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessForUserRiskReq
import com.obmetia.cdflehu.deal.module.pay.bean.Payment
import com.obmetia.cdflehu.deal.module.pay.repositpry.PayOrderRepository
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel

class PayOrderViewModel : BaseViewModel<PayOrderRepository>() {

    /**当前订单使用的支付方式*/
    var currPayment = MutableLiveData<Payment>()

    /**
     * 获取订单的支付信息
     * @param lastPaymentId String
     */
    fun getPayInfo(orderID: String, lastPaymentId: String) {
        initiateRequest({
            mGetPayInfo.value = mRepository.getPayInfo(orderID, lastPaymentId)
            // Reads the value set on the line above, so it must stay after it. It takes the first
            // payment whose selected is true, and a null entry or null flag counts as unselected.
            // If no payment matches or the list is null, currPayment becomes null.
            currPayment.value = mGetPayInfo.value?.paymentList?.find { it?.selected ?: false }
        }, loadState)
    }

    /**获取支付信息*/
    var mGetPayInfo = MutableLiveData<GetPayInfoResp>()

    /**
     * 调起支付
     * @param paymentKey String
     */
    fun getPay(orderID: String, paymentID: String, paymentKey: String
    ) {
        initiateRequest({
            mGetPay.value = mRepository.getPay(orderID, paymentID, paymentKey)
        }, loadState)
    }

    /**调起支付*/
    var mGetPay = MutableLiveData<GetPayResp>()

    /**
     * 查询订单支付状态
     */
    fun checkOrder(orderID: String) {
        initiateRequest({
            mCheckOrder.value = mRepository.checkOrder(orderID)
        }, loadState)
    }

    /**支付状态描述*/
    var mCheckOrder = MutableLiveData<CheckOrderResp>()

    /**
     * 通知支付成功
     */
    fun paySuccess(orderID: String, paymentCode: String) {
        initiateRequest({
            // The reply is not stored, unlike the other calls here.
            mRepository.paySuccess(orderID, paymentCode)
        }, loadState)
    }

    fun paySuccessForUserRisk(orderID: String?, paymentCode: String?, payType: String?) {
        initiateRequest({
            // orderID, paymentCode and payType may be null and are passed through unchanged, while
            // the device ID is added from AntiFraudManager.
            val paySuccessForUserRiskReq = PaySuccessForUserRiskReq(
                orderID,
                paymentCode,
                deviceId = AntiFraudManager.getDeviceId(),
                payType = payType
            )
            mRepository.paySuccessForUserRisk(paySuccessForUserRiskReq)
        }, loadState)
    }
}
