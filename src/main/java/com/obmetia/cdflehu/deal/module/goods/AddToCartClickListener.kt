/*
 * Opens the specs selector in select mode from the bottom add-to-cart text view, then reports the
 * click with the current goods item, term ID, merchant name and brand ID read from the activity's
 * view model. Repeated taps are throttled by a last-click time stored on clickedView itself, so
 * the throttle state lives with the view and not in this listener.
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

class AddToCartClickListener(private val clickedView: View, private val clickInterval: Long, private val activity: GoodsDetailActivity) : View.OnClickListener{

    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        // The comparison is strict. With clickInterval 500 and a last click at 1000, a tap at 1500
        // is dropped and a tap at 1501 passes.
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // A Checkable clickedView skips the interval check entirely.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as AppCompatTextView).also {
                activity.gotoSpecsView(SpecsPageSourceFrom.SPECS_SELECT)
                DealTrack.trackGoodsDetailCommon(
                        activity, "BottomAddShoppingCart",
                        activity.mViewModel.mCurrGoodsItemInfo.value,
                        activity.mViewModel.mGoodsDetailInfo.value?.termTermID,
                        activity.mViewModel.mMerchantSelected?.merchantName,
                        activity.mViewModel.mGoodsDetailInfo.value?.brandID,
                )
            }
        }
        // This runs for dropped taps as well as accepted ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
