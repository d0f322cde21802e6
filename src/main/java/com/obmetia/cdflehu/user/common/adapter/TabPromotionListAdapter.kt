/*
 * Renders promotion components as list rows. Each bound item sets an icon through Glide, a name
 * and a sub-name, may recolour both texts, and gets a click listener. The listener ignores rapid
 * repeat taps, opens the item's link through Navigation and reports the tap to UserTrack. It then
 * always passes the view to the Sensors Data click tracker. The class is open and takes its row
 * layout as a constructor argument.
 */
package com.obmetia.cdflehu.user.common.adapter

import android.graphics.Color
import android.view.View
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.ComponentItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

open class TabPromotionListAdapter(
    data: MutableList<ComponentItem>?,
    layoutResId: Int
) : BaseQuickAdapter<ComponentItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ComponentItem?) {
        val imgIcon = helper.getView<AppCompatImageView>(R.id.imgIcon)
        val tvName = helper.getView<AppCompatTextView>(R.id.tvName)
        val tvSubName =  helper.getView<AppCompatTextView>(R.id.tvSubName)
        item?.let { item ->
            Glide.with(mContext).load(item.image).error(R.drawable.svg_order_goods_error).into(imgIcon)
            tvName.text = item.name
            tvSubName.text = item.subName
            // Color.parseColor throws on a null or malformed string. Both calls share one try, so
            // a bad nameStyle also skips subNameStyle.
            try {
                tvName.setTextColor(Color.parseColor(item.nameStyle))
                tvSubName.setTextColor(Color.parseColor(item.subNameStyle))
            }catch (e : Exception){
                // invalid or missing colour strings keep the default text colour
            }

            // The listener is set again on every bind and replaces the one from the row's earlier
            // item, so each tap sees the currently bound item.
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // A tap is accepted when more than 800 ms have passed since the last accepted
                    // tap on this view. For example, with the last tap at 1000, a tap at 1500 is
                    // ignored and a tap at 1801 is accepted. Checkable views accept every tap.
                    if (currentTimeMillis - view.getLastClickTime() > 800 ||
                        view is Checkable
                    ) {
                        view.setLastClickTime(currentTimeMillis)
                        item.linkUrl?.let { Navigation.to(this@TabPromotionListAdapter.mContext, it) }
                        // The cast requires mContext to be a BaseActivity, or it throws. The tap
                        // is still tracked when linkUrl is null and no navigation happens.
                        UserTrack.myTabBannerClick(mContext as BaseActivity,item.name,item.linkUrl)
                    }
                    // This runs on every tap, including ignored ones.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }
    }
}
