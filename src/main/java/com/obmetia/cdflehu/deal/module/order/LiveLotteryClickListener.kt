/*
 * Handles the live lottery button: a throttled click asks the view model to check the lottery for
 * the activity's order. It passes the result to an OrderDrawObserver that is bound to the
 * activity's lifecycle.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawReq
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/** 直播抽奖点击 */
class LiveLotteryClickListener(
    private val clickedView: View,
    private val minInterval: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Clicks within minInterval ms of the last accepted one are ignored unless the view is
        // Checkable.
        if (currentTime - clickedView.lastClickTime > minInterval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            clickedView as TextView
            activity.mViewModel.checkLiveLottery(
                OrderDrawReq(
                    false,
                    activity.orderId
                )
            ).observe(activity, OrderDrawObserver(activity))
        }
        // Tracked for every tap, including throttled ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
