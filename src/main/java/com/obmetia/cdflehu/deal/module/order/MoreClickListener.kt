/*
 * Handles the more button: a throttled click shows an OrderDetailMorePopup anchored to the tvMore
 * view, with no shadow background. DeleteOrderAction is set as the popup's click listener.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.view.OrderDetailMorePopup
import com.lxj.xpopup.XPopup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/** 更多按钮点击，在按钮处弹出更多菜单 */
class MoreClickListener(
    private val clickedView: View,
    private val minInterval: Long,
    private val activity: OrderDetailActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > minInterval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            clickedView as TextView
            XPopup.Builder(activity)
                .atView(activity.findViewById<TextView>(R.id.tvMore))
                .hasShadowBg(false)
                .asCustom(OrderDetailMorePopup(activity).setClickListener(DeleteOrderAction(activity))).show()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
