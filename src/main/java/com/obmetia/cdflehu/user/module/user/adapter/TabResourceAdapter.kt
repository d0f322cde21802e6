/*
 * Shows a list of ResourceContent rows, each with an image loaded by Glide and a name, and passes
 * row taps to one callback stored by setResourceListener. BaseQuickAdapter calls convert for each
 * bound row. convert picks the image source, sets the text and replaces the row's click listener,
 * so the callback receives the item currently bound to that view. Taps are debounced per row view
 * with a timestamp that getLastClickTime and setLastClickTime read and write.
 */
package com.obmetia.cdflehu.user.module.user.adapter

import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.ResourceContent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class TabResourceAdapter(data: MutableList<ResourceContent>, @LayoutRes idRes: Int = R.layout.item_tab_list_layout):BaseQuickAdapter<ResourceContent, BaseViewHolder>(idRes,data) {
    /**
     * Stays null until setResourceListener is called, so earlier taps reach no callback.
     */
    private var mResourceListener: ((ResourceContent) -> Unit)? = null

    /**
     * 将item里面的组件和相关操作都放到此方法里实现，控制item的布局以及初始化数据。
     */
    override fun convert(helper: BaseViewHolder, item: ResourceContent?) {
        //只要得到的item对象不为空，就可以用来做相关的操作啦
        val imgLogo = helper.getView<ImageView>(R.id.imgLogo)
        val tvName = helper.getView<TextView>(R.id.tvName)
        item?.let {
            // imgDefault is loaded only when default is true and image is null or empty; otherwise
            // image is loaded as is.
            if (it.default == true) {
                if (!it.image.isNullOrEmpty()) {
                    Glide.with(mContext)
                        .load(it.image)
                        .into(imgLogo)
                } else {
                    Glide.with(mContext)
                        .load(it.imgDefault)
                        .into(imgLogo)
                }
            } else {
                Glide.with(mContext)
                    .load(it.image)
                    .into(imgLogo)
            }
            tvName.text = it.name

            helper.itemView.setOnClickListener {itemView->
                var lastClickTime = getLastClickTime(helper.itemView)
                val currentTimeMillis = System.currentTimeMillis()
                // Example: an accepted tap at 1000 and a tap at 1500 differ by 500, which is not
                // above 800, so the tap is dropped. Checkable rows skip the wait.
                if (currentTimeMillis - lastClickTime > 800 || helper.itemView is Checkable) {
                    setLastClickTime(helper.itemView, currentTimeMillis)
                    mResourceListener?.invoke(it)
                }
                // Runs on every tap, including taps dropped by the window.
                SensorsDataAutoTrackHelper.trackViewOnClick(itemView)
            }
        }

    }

    fun setResourceListener(resourceListener: (ResourceContent) -> Unit) {
        mResourceListener = resourceListener
    }
}
