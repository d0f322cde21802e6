/*
 * Throttles taps like the other goods-page listeners. When the item has limitGoodsText, it shows
 * that text in a WebDialog titled 换购详情 through the activity's supportFragmentManager. Analytics
 * tracking runs on every tap.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.deal.module.goods.bean.GoodsItemInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ColorViewSelectedClickListener (private val singleClickView:View, private val time: Long, private val item:GoodsItemInfo, private val activity:GoodsDetailActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val curClickTime = System.currentTimeMillis()
        // Example with time 500: the last accepted tap was at 1000 and this tap is at 1300. The
        // gap is 300, so the tap is skipped unless the view is Checkable.
        if (curClickTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            singleClickView.setLastClickTime(curClickTime)
            // The cast requires singleClickView to be a RelativeLayout; any other type throws
            // ClassCastException.
            val layoutPosterContainer = singleClickView as RelativeLayout

            item.limitGoodsText?.let {
                val exchangeRules = WebDialog(it, "换购详情")
                exchangeRules.show(activity.supportFragmentManager)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
