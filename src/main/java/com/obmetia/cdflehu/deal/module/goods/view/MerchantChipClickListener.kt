/*
 * Handles a tap on a merchant (ship-from) chip in the goods specs view. After a click throttle it
 * logs an analytics event and restyles every TextView in the merchantChip group as unselected. It
 * then highlights this chip's textView, stores subItem as the view model's selected merchant and
 * asks the view model to switch to that item's goodsID. Each listener instance is bound to one
 * chip's views and one SubItem.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.view.children
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.bean.SubItem
import com.google.android.material.chip.ChipGroup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class MerchantChipClickListener(
    private val clickedView: View,
    private val throttleTime: Long,
    private val specsView: GoodsSpecsView,
    private val textView: TextView, private val subItem: SubItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime = clickedView.getLastClickTime()
        val elapsedTime = currentClickTime - lastClickTime

        // 检查是否为 Checkable 类型
        if (elapsedTime > throttleTime || clickedView is Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            var merchantTv = clickedView as TextView
            if (specsView.context == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                throw NullPointerException("null cannot be cast to non-null type com.obmetia.cdflehu.base.view.BaseActivity")
            }
            DealTrack.trackCommoditySizeClick(specsView.context as BaseActivity, "切换发货地",specsView.mViewModel?.mCurrGoodsItemInfo?.value?.leFoxID)
            var chipGroup =
                specsView.findViewById<ChipGroup>(R.id.merchantChip)

            // Resetting all chips before styling textView means only the tapped chip ends up
            // highlighted, even when textView is one of these children.
            chipGroup.children.forEach {
                if (it is TextView) {
                    it.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
                    it.typeface = FontUtils.getRobotoRegularTypeface(specsView.context)
                }
            }
            textView.setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
            textView.typeface = FontUtils.getRobotoMediumTypeface(specsView.context)
            specsView.mViewModel?.mMerchantSelected = subItem

            // A SubItem with a null goodsID still becomes the selected merchant, but no colour
            // change is requested.
            subItem.goodsID?.let { it ->
                specsView.mViewModel?.colorChange(it)


            }
        }
        // The analytics click is reported whether or not the throttle let the tap through.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
