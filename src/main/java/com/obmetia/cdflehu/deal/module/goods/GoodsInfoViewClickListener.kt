/*
 * Throttles taps on a RelativeLayout so that the goods-detail coupon dialog opens at most once per
 * time milliseconds. A Checkable view skips the throttle. The dialog argument is taken from the
 * countdown status, and every tap, throttled or not, is reported to Sensors analytics.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.module.goods.bean.CountDownTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class GoodsInfoViewClickListener(private val thisSingleClick: View,
                                 private val time: Long,
                                 private val activityCountDown: CountDownTime,
                                 private val activity: GoodsDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Example with time 500: a last recorded tap at 1000 and a tap at 1400 gives 400, which is
        // not above 500, so nothing opens. A tap at 1600 gives 600, proceeds and records 1600.
        if (currentTime - getLastClickTime(thisSingleClick) > time || thisSingleClick is Checkable) {
            setLastClickTime(thisSingleClick, currentTime)
            (thisSingleClick as RelativeLayout).run {
                // Status 0 passes 1; any other status passes 0.
                activity.showCouponDialog(if (activityCountDown.status == 0) 1 else 0)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
