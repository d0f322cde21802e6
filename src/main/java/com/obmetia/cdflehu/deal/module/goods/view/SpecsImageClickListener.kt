/*
 * Opens the spec images in a multi-image viewer when the goods picture is tapped, subject to the
 * same click throttle as the other spec listeners. It attaches SpecsImageChangeCallback, so paging
 * through the images also changes the selected colour.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.roudimage.RoundImageView
import com.obmetia.cdflehu.base.widget.xpop.ImageViewerHelper
import com.obmetia.cdflehu.deal.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SpecsImageClickListener(
    private val clickedView: View,
    private val throttleTime: Long,
    private val specsView: GoodsSpecsView
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime = clickedView.getLastClickTime()
        val elapsedTime = currentClickTime - lastClickTime

        // 检查是否为 Checkable 类型
        if (elapsedTime > throttleTime || clickedView is android.widget.Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            val imImageView = clickedView as RoundImageView
            // Nothing opens if the view model is missing or specsToImageBeans returns null. The
            // viewer starts at the spec position of the current goods ID, or at 0 when that
            // position cannot be resolved.
            specsView.mViewModel?.specsToImageBeans()?.let {
                ImageViewerHelper.showMultiImg(
                    specsView.findViewById<RoundImageView>(R.id.imgGoodsPic), it,
                    specsView.mViewModel?.getSpecsPosition(specsView.mViewModel?.mCurrGoodsItemInfo?.value?.goodsID)
                        ?: 0,
                    SpecsImageChangeCallback(specsView)
                )
            }

        }
        // The analytics click is reported for every tap, including those the throttle dropped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


}
