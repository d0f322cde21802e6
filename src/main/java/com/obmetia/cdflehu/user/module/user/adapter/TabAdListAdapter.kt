/*
 * Shows ResourceContent items as rows with a Glide-loaded image and a name. BaseQuickAdapter calls
 * convert for each row, which binds the views and sets a click listener that captures that item. A
 * click logs a tab icon event and navigates to the item's link, debounced through a last-click
 * time stored on the row view.
 */
package com.obmetia.cdflehu.user.module.user.adapter

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.ResourceContent
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class TabAdListAdapter(data: MutableList<ResourceContent>, layoutResId: Int = R.layout.item_tab_list_layout) : BaseQuickAdapter<ResourceContent, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ResourceContent?) {

        val img = helper.getView<ImageView>(R.id.imgLogo)
        val tvName = helper.getView<TextView>(R.id.tvName)
        item?.let {
            Glide.with(mContext).load(item.image).into(img)
            tvName.text = item.name
            val itemView: View = helper.itemView
            itemView.setOnClickListener { view ->
                // Ignore repeated clicks within 800 ms, except for checkable views
                val currentTimeMillis = System.currentTimeMillis()
                // For example, after an accepted click at 1000 ms, a click at 1700 ms is dropped
                // and one at 1801 ms goes through.
                if (currentTimeMillis - itemView.getLastClickTime() > 800L || itemView is Checkable) {
                    itemView.setLastClickTime(currentTimeMillis)
                    // The context is cast to BaseActivity, so the adapter must be built with such
                    // an activity.
                    UserTrack.myTabIconClick(mContext as BaseActivity, item.name)
                    Navigation.to(mContext, item.linkUrl)
                }
                // This runs outside the debounce check, so it is called for every click, even
                // dropped ones.
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

    }
}
