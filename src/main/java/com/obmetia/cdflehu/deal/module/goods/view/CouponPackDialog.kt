/*
 * Shows a centered popup with a close button and a two-column grid. Each onCreate fills the grid
 * with twelve default-constructed PackResp entries. A second close tap within 800 ms is ignored,
 * because the time of the last accepted tap is kept on the view through lastClickTime. Every tap
 * is reported to the Sensors tracking helper, even one that is ignored.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.widget.Checkable
import androidx.recyclerview.widget.GridLayoutManager
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.bean.PackResp
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponPackAdapter
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.coupon_pack_dialog.view.*

class CouponPackDialog(context: Context) :
    CenterPopupView(context) {

    val couponPackAdapter = CouponPackAdapter(listOf())

    override fun getImplLayoutId(): Int {
        return R.layout.coupon_pack_dialog
    }

    override fun onCreate() {
        super.onCreate()

        val closeView = imgClose
        closeView.setOnClickListener { view ->
            // 防止重复点击，800ms 内只响应一次
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view passes no matter how recent the last tap was.
            if (currentTimeMillis - closeView.lastClickTime > 800L || closeView is Checkable) {
                closeView.lastClickTime = currentTimeMillis
                dismiss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = couponPackAdapter

        couponPackAdapter.setNewData(arrayListOf<PackResp>().apply {
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
            add(PackResp())
        })
    }
}
