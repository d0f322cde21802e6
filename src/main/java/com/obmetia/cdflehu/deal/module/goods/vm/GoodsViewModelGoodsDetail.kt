/*
 * Builds a signed goods-detail request and loads the answer into GoodsViewModel state. The payload
 * is the Base64 of an HMAC-SHA256 signature (over goods id, purchase type and timestamp, keyed by
 * the time key) joined by ";" to an MD5 of the stored server uuid. When signing fails or there is
 * no time key, the payload is empty. A successful response publishes the detail, the first item
 * with its default SKU, specs, colour terms and a price comparison.
 */
package com.obmetia.cdflehu.deal.module.goods.vm

import android.util.Base64
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.ui.webview.utils.MD5Utils
import com.obmetia.cdflehu.base.util.Base64Util
import com.obmetia.cdflehu.base.util.SHAUtils
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsDetailReq
import com.obmetia.cdflehu.network.report.ClientReportManger

/**
 * criPayload：hmacSHA256(商品id + 购买类型 + timestamp, timeKey)
 * protocolId：md5(app_server_uuid)
 * payload: base64(criPayload;protocolId)
 */
suspend fun GoodsViewModel.getGoodsDetailBody(
    goodsId: String,
    purchaseType: String,
    lastPagePrice: String?,
    preTraceId: String?
) {
    // The same timestamp is signed and sent in the request, so the two must match.
    val timestamp = System.currentTimeMillis().toString()
    val payLoad = try {
        if (TimeConfigUtils.timeKey?.isNotEmpty() == true) {
            val criPayload = if (TimeConfigUtils.timeKey?.isNullOrEmpty() == true) {
                ""
            } else {
                SHAUtils.encryptHmacSHA256(
                    "$goodsId${purchaseType}$timestamp".toByteArray(),
                    TimeConfigUtils.timeKey!!.toByteArray()
                )
            }
            // A missing uuid becomes an empty string before hashing.
            val protocolId = MD5Utils.getMD5(
                KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home").orEmpty()
            )

            val payload = "$criPayload;$protocolId"
            // NO_WRAP keeps the encoded payload on a single line.
            Base64Util.encodeToString(payload.toByteArray(), Base64.NO_WRAP)
        } else {
            ""
        }
    } catch (e: Exception) {
        // Any exception falls back to an empty payload, so the request is still sent.
        e.printStackTrace()
        ""
    }
    val req = GoodsDetailReq(goodsId, purchaseType, timestamp, payLoad)

    mRepository.getGoodsDetail(req).apply {
        if (responseHead?.isSuccess == true) {
            mGoodsDetailInfo.value = this
            // Only the first goods item is used; it is null when the list is empty or absent.
            val info = goodsList?.firstOrNull()
            // The default SKU is set before the item is published, so observers see it already
            // chosen.
            setDefaultSelectedSku(info)
            mCurrGoodsItemInfo.value = info
            //解析规格数据
            parseSpecsData()
            if (!termTermList.isNullOrEmpty()) {
                mColorInfo.value = termTermList
            }

            info?.let {
                // Prices are compared only when an item exists and the previous page passed a
                // non-blank price.
                if (!lastPagePrice.isNullOrBlank()) {
                    //价格 对比
                    comparePrice(lastPagePrice, it, responseHead?.traceId, preTraceId)
                }
            }
        }
        // This check runs whether or not the response succeeded.
        if (responseHead?.code == 60050) {
            EventBusUtils.notifyEvent(EventType.MAIN_TIME_UPDATE, "")
            ClientReportManger.reportTraceLog(
                "trace_service_time_error",
                2,
                "{\"reason\":\"${responseHead?.resultMessage ?: ""}\",\"traceId\":\"${responseHead?.traceId ?: ""}\",\"pageName\":\"product_detail\"}",
                1
            )
        }
    }
}
