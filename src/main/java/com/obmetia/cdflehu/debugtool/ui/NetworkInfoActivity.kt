/*
 * Lists recorded network entries, newest first. `onCreate` styles the status bar, gives the
 * RecyclerView a vertical layout manager, then `setData` feeds a `NetworkInfoAdapter` a reversed
 * copy of `NetworkInfoUtils.networkInfoList`. The back button finishes the screen. The clear
 * button empties that shared list and hides the RecyclerView rather than rebinding it.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.helper.DebugToolHelper
import com.obmetia.cdflehu.network.NetworkInfoUtils
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * @desc 接口网络信息页面 Network info P
 */
class NetworkInfoActivity: AppCompatActivity() {
    lateinit var rcyNetworkInfo: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_info)
        initStatusBar()

        // Must be assigned before `setData`, which reads this `lateinit` property.
        rcyNetworkInfo = findViewById(R.id.rcyNetworkInfo) as RecyclerView
        rcyNetworkInfo.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false)

        setData()
        findViewById<View>(R.id.imgBack).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<View>(R.id.tvClear).setOnClickListener(
            View.OnClickListener {
                // The adapter still holds its own reversed copy, so hiding the list is what
                // removes the old rows from view.
                NetworkInfoUtils.networkInfoList.clear()
                rcyNetworkInfo.visibility = View.GONE
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        )
    }

    /**
     * 设置数据
     * Set up data
     */
    fun setData() {
        rcyNetworkInfo.adapter = NetworkInfoAdapter(this).apply {
            // `reversed()` makes a new list, so entries added later appear only when `setData`
            // runs again.
            dataList = NetworkInfoUtils.networkInfoList.reversed()
        }
    }

    fun initStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorPrimary)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only after creation.
        DebugToolHelper.init(this)
    }
}
