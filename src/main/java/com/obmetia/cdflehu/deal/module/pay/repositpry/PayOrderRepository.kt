/*
 * Wraps the payment-order network calls. Each suspend method builds a request bean from its
 * arguments and sends it through dealApiService. It then hands the response to dataConvert2
 * together with the loadState LiveData given at construction.
 */
package com.obmetia.cdflehu.deal.module.pay.repositpry

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.deal.common.repository.DealBaseRepository
import com.obmetia.cdflehu.deal.module.pay.bean.CheckOrderReq
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayInfoReq
import com.obmetia.cdflehu.deal.module.pay.bean.GetPayReq
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessForUserRiskReq
import com.obmetia.cdflehu.deal.module.pay.bean.PaySuccessReq
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State

/**
 * loadState is supplied by the caller, and all five methods pass that same instance to
 * dataConvert2.
 */
class PayOrderRepository(private val loadState: MutableLiveData<State>) : DealBaseRepository() {
    suspend fun getPayInfo(orderID: String?, lastPaymentId: String?) =
        with(
            GetPayInfoReq(
                orderID = orderID,
                lastPaymentId = lastPaymentId
            )
        ) {
            // Inside with, this is the freshly built GetPayInfoReq, so the bean itself is the
            // argument sent.
            dealApiService.getPayInfo(this)
        }.dataConvert2(loadState)

    /**
     * paymentKey is sent as the request's paymentKey and is also passed to dataConvert2 as its second
     * argument.
     */
    suspend fun getPay(orderID: String?, paymentID: String?, paymentKey: String?) = with(
        GetPayReq(
            orderID = orderID,
            paymentID = paymentID,
            paymentKey = paymentKey
        )
    ) {
        // A null paymentKey becomes an empty string for dataConvert2, while the request still
        // carries null.
        dealApiService.getPay(this)
    }.dataConvert2(loadState, paymentKey ?: "")

    suspend fun paySuccess(
        orderID: String?,
        paymentCode: String?
    ) = with(
        PaySuccessReq(orderId = orderID, paymentCode = paymentCode)
    ) {
        dealApiService.paySuccess(this)
    }.dataConvert2(loadState)

    suspend fun checkOrder(orderID: String?) = with(
        CheckOrderReq(orderID)
    ) {
        // Unlike getPayInfo and paySuccess, this conversion gets the fixed label checkOrder as its
        // second argument.
        dealApiService.checkOrder(this)
    }.dataConvert2(
        loadState,
        "checkOrder"
    )


    /**
     * Takes a ready-built request and passes it on unchanged.
     */
    suspend fun paySuccessForUserRisk(req: PaySuccessForUserRiskReq) = dealApiService.paySuccessForUserRisk(req).dataConvert2(loadState)}
