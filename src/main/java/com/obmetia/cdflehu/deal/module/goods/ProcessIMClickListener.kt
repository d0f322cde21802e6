/*
 * Opens a customer-service chat about the goods item currently held in the activity's view model.
 * After the throttle check it builds a goods card and a user-info record from UserManager. On an
 * IO coroutine it then updates the IM user info and opens the chat. Tapping the product card
 * inside the chat opens that goods detail page. When no current item is loaded, only the analytics
 * call runs.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.im.IMManager
import com.qiyukf.unicorn.api.YSFUserInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ProcessIMClickListener (private val singleClickView:View,private val time: Long,private val activity:GoodsDetailActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val curClickTime = System.currentTimeMillis()
        if (curClickTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            singleClickView.setLastClickTime(curClickTime)
            val tvProcessIM = singleClickView as AppCompatTextView
            // The chain stops silently if any link is null.
            activity.mViewModel
                ?.mCurrGoodsItemInfo
                ?.value
                ?.let {
                    DealTrack.trackOnlineCustomerServiceProductDetailClick(
                        activity,it.leFoxID
                    )
                    val stringBuffer = StringBuffer()
                    // Each coupon name is followed by a space, so two coupons give "A B " with a
                    // trailing space.
                    it.merchantCouponList?.let {
                        for (c in it) {
                            stringBuffer.append("${c.couponFullName} ")
                        }
                    }
                    val type = it.purchaseType?.purchaseModeType ?: ""
                    val stockQuantity = it.getStock(type)
                    // The checks run in order: 0 or less gives 缺货, 1 to 9 gives 紧张, and 10 or more
                    // gives 充足. For example, 5 gives 紧张.
                    val stockStatus =
                        if (stockQuantity <= 0) "缺货" else if (stockQuantity < 10) "紧张" else "充足"
                    val desc =
                        "品牌：${it.chineseBrandName} ${it.englishBrandName} 规格：${it.specificationString}"
                    // A missing purchase mode name falls back to 国内直邮, and a missing leFoxID falls
                    // back to an empty string.
                    val note =
                        "ID:${it.goodsCode} 购买方式：${it.purchaseType?.purchaseModeName ?: "国内直邮"} 优惠：${stringBuffer} 库存：${stockStatus} ${it.leFoxID ?: ""}"
                    val chantGoods = IMManager.ChatGoods(
                        it.goodsID,
                        it.merchantIMId,
                        "${it.goodsName} ${it.goodsSubName}",
                        desc,
                        note,
                        it.smallPic,
                        "${it.price ?: "0"}",
                        "http://www.baidu.com"
                    )
                    // 用户信息
                    val yCSUserInfo = YSFUserInfo()
                    yCSUserInfo.userId = UserManager.userId
                    val mobile = UserManager.mobile
                    val realName = UserManager.userName
                    // The real name goes through JSONObject.quote, so quotes inside it keep the
                    // JSON valid; a null name becomes the text "null". The mobile value is placed
                    // between quotes as is.
                    val son =
                        "[{\"key\":\"real_name\",\"value\":${JSONObject.quote("$realName")}},{\"key\":\"mobile_phone\", \"hidden\":false, \"value\":\"$mobile\"}]"

                    yCSUserInfo.data = son

                    // Both IM calls run in order on one coroutine, so the user info is updated
                    // before the chat opens.
                    activity.mViewModel.viewModelScope.launch(Dispatchers.IO) {
                        IMManager.updateUserInfo(yCSUserInfo)
                        IMManager.openGoodCardChat(activity, chantGoods, object : IMManager.OnIMProductClick {
                            override fun onClick(goodID: String?) {
                                // A null goods ID from the chat card is ignored.
                                goodID?.let {
                                    Navigation.toGoodsDetailPage(it)
                                    CommonTrackUtil.trackCommodityClick(activity, it)
                                }

                            }

                        })
                    }
                }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
