/*
 * Signs an order-confirmation request with a client time and a lehuCode, sends it through the
 * repository, and on success spreads the response over the view model's LiveData fields. Any
 * exception while building lehuCode leaves it empty. Response code 60050 instead triggers a
 * time-update event and a trace report.
 */
package com.obmetia.cdflehu.deal.module.order.vm

import android.util.Base64

import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.ui.webview.utils.MD5Utils
import com.obmetia.cdflehu.base.util.Base64Util
import com.obmetia.cdflehu.base.util.SHAUtils
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.deal.module.order.bean.OrderConfirmReq
import com.obmetia.cdflehu.network.report.ClientReportManger

internal suspend fun OrderViewModel.confirmOrderLive(
    orderConfirmReq: OrderConfirmReq
) {
    // Captured once, so the value signed into lehuCode is the same one sent as clientTime.
    val clientTime = System.currentTimeMillis().toString()
    // lehuCode: Base64("HmacSHA256(merchantID + goodsID + clientTime, timeKey);MD5(serverUuid)")
    val lehuCode = try {
        if (TimeConfigUtils.timeKey.isNotEmpty()) {
            // first() throws on an empty list, and the catch below turns that into an empty
            // lehuCode. A null list only blanks the HMAC part.
            val merchant = orderConfirmReq.merchantList?.first()
            val hmacSignature =
                if (TimeConfigUtils.timeKey.isNotEmpty() && merchant != null) {
                    val signedText = "${merchant.merchantID}${
                        merchant.itemList?.first()?.goodsID ?: ""
                    }${clientTime}"
                    val timeKeyBytes = TimeConfigUtils.timeKey.toByteArray()
                    SHAUtils.encryptHmacSHA256(signedText.toByteArray(), timeKeyBytes)
                } else {
                    ""
                }
            // A missing stored id is hashed as an empty string, so the code still has a part on
            // each side of the semicolon.
            val clientId = KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home")
            val clientIdMd5 = MD5Utils.getMD5(clientId ?: "")
            val plainLehuCode = "$hmacSignature;$clientIdMd5"
            val buffer = plainLehuCode.toByteArray()
            Base64Util.encodeToString(buffer, Base64.NO_WRAP)
        } else {
            ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    // Both fields are written onto the caller's request object, so it stays changed even if the
    // call fails.
    orderConfirmReq.clientTime = clientTime
    orderConfirmReq.lehuCode = lehuCode
    val orderConfirmInfo = mRepository.confirmOrder(orderConfirmReq)

    // A null response or a non-success head leaves every LiveData untouched.
    if (orderConfirmInfo?.responseHead?.isSuccess == true) {
        mConfirmOrderInfo.value = orderConfirmInfo
        updateMerchantList(orderConfirmInfo)
        mPlatformPromotionList.value = orderConfirmInfo?.platformPromotionList
        mGiftCardInfo.value = orderConfirmInfo?.giftCart
        updateOrderConfirmReq(orderConfirmInfo)
    }

    if (orderConfirmInfo?.responseHead?.code == 60050) {
        EventBusUtils.notifyEvent(
            EventType.MAIN_TIME_UPDATE,
            ""
        )
        // A null message or trace id is reported as an empty string inside the JSON payload.
        val resultMessage = orderConfirmInfo?.responseHead?.resultMessage ?: ""
        val traceId = orderConfirmInfo?.responseHead?.traceId ?: ""
        ClientReportManger.reportTraceLog(
            "trace_service_time_error",
            2,
            "{\"reason\":\"${resultMessage}\",\"traceId\":\"${traceId}\",\"pageName\":\"order_confirm\"}",
            1
        )
    }

}
