/*
 * Click listener that opens a notice page for a GoodsSpecsView. It uses the same throttle as the
 * other specs listeners: more than time ms since the last recorded click, or a Checkable view. The
 * analytics auto-tracker reports every click.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpecsNoticeClickListener(
    private val singleClickView: View,
    private val time: Long,
    private val specsView: GoodsSpecsView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - getLastClickTime(singleClickView) > time || singleClickView is Checkable) {
            setLastClickTime(singleClickView, clickTime)
            val iv = singleClickView as AppCompatImageView
            // The target comes from noticeToBuyUrl in the Apollo config. If the config is missing
            // or the URL is blank, the click only records its time.
            val configBeanResp = ApolloConfigUtils.getApolloConfig(specsView.context)
            val target = configBeanResp?.noticeToBuyUrl
            if (!target.isNullOrBlank()) {
                Navigation.to(specsView.context, target)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
