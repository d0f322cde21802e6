/*
 * Handles a tap on the brand-story image. A tap counts only if more than time milliseconds have
 * passed since the last accepted one, or if the view is Checkable. An accepted tap opens the brand
 * story in a single-image viewer. Sensors analytics records every tap.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.xpop.ImageViewerHelper
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.goods.bean.BrandInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BrandStoryClickListener (private val singleClickView:View, private val time: Long, private val activity:GoodsDetailActivity, private val brandInfo: BrandInfo?) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        val curClickTime = System.currentTimeMillis()
        if (curClickTime - singleClickView.getLastClickTime() > time || singleClickView is Checkable) {
            singleClickView.setLastClickTime(curClickTime)
            val brandStory = singleClickView as AppCompatImageView
            // The viewer is anchored on ivBrandStory from the activity, not on the tapped view. A
            // null brandInfo or brandStory is passed on as the text "null".
            ImageViewerHelper.showSingleImg(activity.findViewById<AppCompatImageView>(R.id.ivBrandStory), brandInfo?.brandStory.toString())
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
