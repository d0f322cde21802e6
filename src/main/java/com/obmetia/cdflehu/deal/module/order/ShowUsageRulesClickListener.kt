/*
 * On click, opens a web dialog showing the order's baiHua note under the usage-rules title. Clicks
 * are throttled per view, like the copy listeners.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.deal.module.order.bean.OrderDetailResp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 展示使用细则
 */
class ShowUsageRulesClickListener(
    private val clickedView: View,
    private val time: Long,
    private val data: OrderDetailResp,
    private val activity: OrderDetailActivity,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - clickedView.getLastClickTime() > time || clickedView is Checkable) {
            clickedView.setLastClickTime(currentTimeMillis)
            // A missing baiHua or note yields an empty string, so the dialog is still shown.
            WebDialog(
                data.baiHua?.note ?: "",
                "使用细则"
            ).show(activity.supportFragmentManager)
        }
        // Tracking runs on every click, including throttled ones.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
