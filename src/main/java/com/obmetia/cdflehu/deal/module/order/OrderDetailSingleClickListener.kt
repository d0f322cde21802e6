/*
 * A debounced click handler that opens a customer-service chat about the current order. When
 * enough time has passed since the view's last recorded click, it builds a YSFUserInfo from
 * UserManager and the order and hands it to IMManager. It then opens a goods-card chat for the
 * first goods item of the first sub-order. The card is filled from activity.mData and from the
 * text of the title and buy-time views. Every click is reported to SensorsDataAutoTrackHelper,
 * including clicks that the debounce skips.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.im.IMManager
import com.qiyukf.unicorn.api.YSFUserInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.json.JSONObject

/**
 * singleClickView is cast to AppCompatTextView below, so it must be one. time is the minimum gap,
 * in milliseconds, between handled clicks.
 */
class OrderDetailSingleClickListener(
    private val singleClickView: View,
    private val time: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        // Example: with time 1000, a click 800 ms after the last recorded one is skipped, while
        // one 1200 ms after is handled. Views that implement Checkable bypass this check entirely.
        if (currentTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            // The click time is recorded before any work starts, so a quick repeat click is
            // dropped while the chat is opening.
            singleClickView.setLastClickTime(currentTime)

            (this.singleClickView as AppCompatTextView).let {
                // 取第一个子订单的第一个商品发起客服会话
                activity.mData?.detailList?.get(0)?.goodsList?.get(0)?.let { entity ->
                    val info: YSFUserInfo = YSFUserInfo()
                    info.userId = UserManager.userId
                    // data is a JSON array built by hand. The user name goes through
                    // JSONObject.quote, so any quotes in it are escaped. The mobile number,
                    // orderId and operationH5Link are placed between quotes as they are.
                    info.data = ("[{\"key\":\"real_name\",\"value\":"
                            + JSONObject.quote("${UserManager.userName}") + "},"
                            + "{\"key\":\"mobile_phone\", \"hidden\":false, \"value\":\""
                            + UserManager.mobile + "\"},"
                            + "{\"index\":0,\"key\":\"orderId\",\"label\":\"订单Id\",\"value\":\""
                            + activity.orderId + "\"},"
                            + "{\"index\":1,\"key\":\"orderDetail\",\"label\":\"订单详情\",\"value\":\"订单详情\",\"href\":\""
                            + activity.mData?.operationH5Link
                            + "\"}]")
                    IMManager.updateUserInfo(info)

                    // goodsPrice and buttonText hold the same text: order_goods_price filled with
                    // realPrice, then the tvBuyTime text on a new line. chatStatus uses the
                    // current tvTitle text.
                    IMManager.openGoodCardChat2(activity,
                        IMManager.ChatGoods(
                            goodsId = entity.goodsId,
                            sessionTipKey = activity.mData?.kefuId,
                            goodsTitle = "订单编号:${activity.mData?.userOrderId}",
                            goodsPrice = String.format(
                                activity.resources.getString(R.string.order_goods_price),
                                "${activity.mData?.realPrice}\n${activity.findViewById<AppCompatTextView>(R.id.tvBuyTime).text}"
                            ),
                            buttonText = String.format(
                                activity.resources.getString(R.string.order_goods_price),
                                "${activity.mData?.realPrice}\n${activity.findViewById<AppCompatTextView>(R.id.tvBuyTime).text}"
                            ),
                            goodsImg = entity.picture,
                            chatStatus = "状态:${activity.findViewById<AppCompatTextView>(R.id.tvTitle).text}",
                            appId = activity.mData?.merchantNum, PID = activity.mData?.operationH5Link
                        ),
                        object : IMManager.OnIMProductClick {
                            // Product clicks inside the chat are ignored.
                            override fun onClick(goodsId: String?) {

                            }
                        })
                }
            }

        }
        // This call sits outside the debounce check, so every click is tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
