/*
 * Handles the confirm button of a GoodsSpecsView and acts according to the view's sourceFrom mode
 * once the throttle and a stock check pass. It reads the selected item, the chosen quantity and
 * the purchase type through the view's mViewModel. It then adds the item to the cart, opens order
 * confirmation or login, hands a cart update to the view's callback listener, or just closes the
 * panel.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpecsSubmitClickListener(
    private val singleClickView: View,
    private val time: Long,
    private val specsView: GoodsSpecsView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val clickTime = System.currentTimeMillis()
        // For example, with time 500 and the last click at 1000, a click at 1300 is 300 ms later
        // and is ignored. A click at 1600 is 600 ms later and is handled. Checkable views skip
        // this check.
        if (clickTime - getLastClickTime(singleClickView) > time || singleClickView is Checkable) {
            setLastClickTime(singleClickView, clickTime)
            val textView = singleClickView as TextView
            // Nothing happens unless isCanBuy is set and the stock is positive. A missing view
            // model, item or availableStock counts as 0.
            if (specsView.isCanBuy && (specsView.mViewModel?.mCurrGoodsItemInfo?.value?.availableStock
                    ?: 0) > 0
            ) {
                when (specsView.sourceFrom) {
                    SpecsPageSourceFrom.SPECS_SELECT -> {
                        // The count from GoodsNumView is written onto the current item before
                        // addToCart runs. The panel stays open in this mode.
                        specsView.mViewModel?.mCurrGoodsItemInfo?.value?.quantity =
                            specsView.findViewById<GoodsNumView>(R.id.goodNumView).num
                        specsView.mViewModel?.addToCart()
                        DealTrack.trackGoodsDetailCommon(
                            specsView.context,
                            "ParametersAddShoppingCart",
                            specsView.mViewModel?.mCurrGoodsItemInfo?.value,
                            specsView.mViewModel?.mGoodsDetailInfo?.value?.termTermID,
                            specsView.mViewModel?.mMerchantSelected?.merchantName,
                            specsView.mViewModel?.mGoodsDetailInfo?.value?.brandID
                        )
                    }
                    SpecsPageSourceFrom.SPECS_BUY_NOW -> {
                        specsView.mViewModel?.mCurrGoodsItemInfo?.value?.quantity =
                            specsView.findViewById<GoodsNumView>(R.id.goodNumView).num
                        // The panel closes before the user goes on to either order confirmation or
                        // login.
                        specsView.dismiss()
                        // 立即购买
                        if (UserManager.isLogin) {
                            val orderConfirmStr = specsView.mViewModel?.orderConfirmStr
                            val merchantList = specsView.mViewModel?.goodsMerchantList
                            ARouter.getInstance().build("/deal/orderConfirm")
                                .withBoolean("isFromCart", false)
                                .withString("orderConfirmStr", orderConfirmStr)
                                .withObject("reqMerchantList", merchantList)
                                .navigation()
                        } else {
                            // If the user is not logged in, login starts with the detail route.
                            // The buy-now event below is tracked either way.
                            YJDLManager.login(specsView.context, "/deal/detail")
                        }
                        DealTrack.trackGoodsDetailCommon(
                            specsView.context,
                            "ParametersBuyNow",
                            specsView.mViewModel?.mCurrGoodsItemInfo?.value,
                            specsView.mViewModel?.mGoodsDetailInfo?.value?.termTermID,
                            specsView.mViewModel?.mMerchantSelected?.merchantName,
                            specsView.mViewModel?.mGoodsDetailInfo?.value?.brandID
                        )
                    }
                    // This edits the view model's existing mUpdateCartReq in place. If that
                    // request is null, the click does nothing and the panel stays open.
                    SpecsPageSourceFrom.SPECS_CHANGE -> {
                        val updateCartReq =
                            specsView.mViewModel?.mUpdateCartReq
                        if (updateCartReq != null) {
                            updateCartReq.goodsID =
                                specsView.mViewModel?.mCurrGoodsItemInfo?.value?.goodsID
                            updateCartReq.merchantID =
                                specsView.mViewModel?.mCurrGoodsItemInfo?.value?.merchantID
                            updateCartReq.quantity =
                                specsView.findViewById<GoodsNumView>(R.id.goodNumView).num
                            updateCartReq.purchaseType =
                                specsView.mViewModel?.mPurchaseTypeSelected?.value?.purchaseModeType
                            // The panel is not closed here. What happens next is left to
                            // mCallbackListener.
                            specsView.mCallbackListener?.onSubmitClick(updateCartReq)
                        }
                    }
                    // The default mode only closes the panel.
                    SpecsPageSourceFrom.SPECS_DEFAULT -> {
                        specsView.dismiss()
                    }
                }
            }
        }
        // This also runs for throttled clicks and for clicks blocked by the stock check.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
