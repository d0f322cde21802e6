/*
 * Throttles taps on the bottom add-to-cart tip. It then opens the specs panel in SPECS_SELECT mode
 * and logs a BottomAddShoppingCart event. The event carries the current goods item, term ID,
 * selected merchant name and brand ID from the activity's view model. Analytics click tracking
 * runs on every tap, including throttled ones.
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

class ProcessTipsBottomAddCartClickListener (private val singleClickView:View, private val time: Long, private val activity:GoodsDetailActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val curClickTime = System.currentTimeMillis()
        // A Checkable view skips the interval check, so every tap on it is handled.
        if (curClickTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            singleClickView.setLastClickTime(curClickTime)
            val processTipsBottomAddCart = singleClickView as AppCompatTextView
            activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_SELECT)
            DealTrack.trackGoodsDetailCommon(activity = activity,"BottomAddShoppingCart",goodsInfo = activity.mViewModel.mCurrGoodsItemInfo?.value, termtermId = activity.mViewModel.mGoodsDetailInfo?.value?.termTermID, buyPlace = activity.mViewModel.mMerchantSelected?.merchantName, brandId = activity.mViewModel.mGoodsDetailInfo.value?.brandID)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
