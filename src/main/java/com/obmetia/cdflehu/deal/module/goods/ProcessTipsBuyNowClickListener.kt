/*
 * Follows the same throttled flow as the add-to-cart tip, but opens the specs panel in
 * SPECS_BUY_NOW mode. It logs a BottomBuyNow event with the goods item, term ID, merchant name and
 * brand ID taken from the view model.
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

class ProcessTipsBuyNowClickListener (private val singleClickView:View,private val time: Long,private val activity:GoodsDetailActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val curClickTime = System.currentTimeMillis()
        if (curClickTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            singleClickView.setLastClickTime(curClickTime)
            // The cast requires singleClickView to be an AppCompatTextView; any other type throws
            // ClassCastException.
            val processTipsBuyNow = singleClickView as AppCompatTextView
            activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_BUY_NOW)
            // The event is logged after the specs panel is asked to open. Missing view-model
            // values are passed as null.
            DealTrack.trackGoodsDetailCommon(activity = activity,"BottomBuyNow",goodsInfo = activity.mViewModel.mCurrGoodsItemInfo?.value, termtermId = activity.mViewModel.mGoodsDetailInfo?.value?.termTermID, buyPlace = activity.mViewModel.mMerchantSelected?.merchantName, brandId = activity.mViewModel.mGoodsDetailInfo.value?.brandID)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
