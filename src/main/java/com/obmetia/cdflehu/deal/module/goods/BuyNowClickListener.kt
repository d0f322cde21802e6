/*
 * Opens the specs selector in buy-now mode from the bottom buy-now text view, then reports the
 * click with the goods item, term ID, merchant name and brand ID from the activity's view model.
 * Taps closer together than clickInterval are ignored, and the time of each accepted tap is kept
 * on clickedView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.view.SpecsPageSourceFrom
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BuyNowClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity) : View.OnClickListener{

    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        // With clickInterval 800 and a last accepted tap at 2000, a tap at 2800 is ignored and one
        // at 2801 proceeds.
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as AppCompatTextView).also {
                activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_BUY_NOW)
                DealTrack.trackGoodsDetailCommon(
                        activity, "BottomBuyNow",
                        activity.mViewModel.mCurrGoodsItemInfo?.value,
                        activity.mViewModel.mGoodsDetailInfo?.value?.termTermID,
                        activity.mViewModel.mMerchantSelected?.merchantName,
                        activity.mViewModel.mGoodsDetailInfo.value?.brandID,
                )
            }
        }
        // The analytics hook gets the view passed in, not clickedView, and fires even when the tap
        // was throttled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
