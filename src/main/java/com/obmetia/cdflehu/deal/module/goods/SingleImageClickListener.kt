/*
 * Shows a single image viewer for itemUrl when an image is tapped, throttling repeat taps by a
 * last-click time kept on clickedView. The viewer is anchored to the separately passed imageView.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.widget.xpop.ImageViewerHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * clickedView is the view that is throttled and cast, while imageView is the view handed to the
 * viewer. The two may be different views.
 */
class SingleImageClickListener(private val clickedView: View, private val clickInterval: Long, private val imageView: AppCompatImageView, private val itemUrl: String)
        : View.OnClickListener {
    override fun onClick(view: View?) {
        val curClickTime = System.currentTimeMillis()
        val validTime = curClickTime - clickedView.getLastClickTime() > clickInterval
        // With clickInterval 300 and a last tap at 100, a tap at 400 is ignored and a tap at 401
        // opens the viewer.
        if (validTime || clickedView is Checkable) {
            clickedView.setLastClickTime(curClickTime)
            (clickedView as AppCompatImageView).also { ImageViewerHelper.showSingleImg(imageView, itemUrl) }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
