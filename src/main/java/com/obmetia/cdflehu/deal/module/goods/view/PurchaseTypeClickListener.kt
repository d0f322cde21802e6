/*
 * Handles a tap on a purchase-type option. After a click throttle and an analytics event, it
 * rebuilds the current goods item info for the chosen purchase mode and publishes both the new
 * type and the rebuilt info through the view model. The rebuild edits the result of copy() on
 * mCurrGoodsItemInfo's value. A blank mode type sets the stock fields to fixed values. Any other
 * mode copies price, stock, limit, flash-sale, promotion and advance-price fields from that mode's
 * entry in purchaseTypeMap.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.bean.PurchaseType
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class PurchaseTypeClickListener(
    private val clickedView: View,
    private val throttleTime: Long,
    private val specsView: GoodsSpecsView,
    private val purchaseType: PurchaseType
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime = clickedView.getLastClickTime()
        val elapsedTime = currentClickTime - lastClickTime

        // 检查是否为 Checkable 类型
        if (elapsedTime > throttleTime || clickedView is android.widget.Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            if (specsView.context == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                throw NullPointerException("null cannot be cast to non-null type com.obmetia.cdflehu.base.view.BaseActivity")
            }
            DealTrack.trackCommoditySizeClick(specsView.context as BaseActivity, "切换购买方式",specsView.mViewModel?.mCurrGoodsItemInfo?.value?.leFoxID)
            // Tapping the mode that is already selected does nothing; for example, with "A"
            // selected, a tap on "A" is skipped and a tap on "B" rebuilds the info. When the view
            // model is null the left side is null, so a tapped type whose purchaseModeType is also
            // null is skipped as well.
            if(specsView.mViewModel?.mPurchaseTypeSelected?.value?.purchaseModeType != purchaseType.purchaseModeType){
                val infoValue = specsView.mViewModel?.mCurrGoodsItemInfo?.value
                val info = infoValue?.copy()
                info?.let {
                    it.purchaseType = purchaseType
                    //如果上下架，没有库存。就取主方式的价格
                    if(purchaseType.purchaseModeType?.isBlank() == true){
                        info.stock = 0
                        info.availableStock = 10000//可购买库存
                        info.limitStock = 10000//限售数量
                        info.limitStockRule = null//限售类型
                    }else{
                        // When the map or the entry is missing, infoItem is null and no fields are
                        // copied, but purchaseType is still set and the info is still published.
                        val infoItem = info.purchaseTypeMap?.get(purchaseType.purchaseModeType)
                        val giftList =specsView.mViewModel?.getGoodsGiftList(infoItem?.merchantCouponList)

                        infoItem?.let {
                            info.availableStock = it.availableStock
                            info.buyPrice = it.buyPrice
                            info.isLimit = it.isLimit
                            info.limitGoodsLabel = it.limitGoodsLabel
                            info.limitGoodsText = it.limitGoodsText
                            info.limitStock = it.limitStock
                            info.limitStockRule = it.limitStockRule
                            info.merchantCouponList = it.merchantCouponList
                            info.hasPromotion = it.hasPromotion
                            info.price = it.price
                            info.originalPrice = it.originalPrice
                            info.promotionPrice = it.promotionPrice
                            info.stock = it.stock
                            info.isFlashSale = it.isFlashSale
                            info.flashSaleStartTime = it.flashSaleStartTime
                            info.flashSaleStartTimeSeconds = it.flashSaleStartTimeSeconds
                            info.flashSaleEndTime = it.flashSaleEndTime
                            info.flashSaleEndTimeSeconds = it.flashSaleEndTimeSeconds
                            info.isPromotion = it.isPromotion
                            // The gift entry shows only when this mode has at least one gift and
                            // the current info's isGift is exactly false; a null isGift hides it.
                            info.isShowGiftEntry = giftList?.isNotEmpty() == true && specsView.mViewModel?.mCurrGoodsItemInfo?.value?.isGift == false //非赠品
                            info.topGiftList = giftList
                            info.buyPriceInAdvance = it.buyPriceInAdvance
                            info.buyPriceInAdvanceText = it.buyPriceInAdvanceText
                            info.promotionConfig = it.promotionConfig
                            info.priceText = it.priceText

                            info.priceInAdvance = it.priceInAdvance
                            info.priceInAdvanceText = it.priceInAdvanceText
                            info.priceInAdvanceSwitch = it.priceInAdvanceSwitch
                            info.activityInAdvanceFullName = it.activityInAdvanceFullName
                        }
                    }




                    // The selected type is set before the info, so anything that reads
                    // mPurchaseTypeSelected while the info update is handled already sees the new
                    // mode.
                    specsView.mViewModel?.mPurchaseTypeSelected?.value = purchaseType
                    specsView.mViewModel?.mCurrGoodsItemInfo!!.value = info
                }

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
