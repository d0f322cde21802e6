/*
 * Shows the member's points cards in a vertical list with pull-to-refresh. initView sets up the
 * title bar, the list and the refresh header. initData asks the view model for the card info, and
 * every reply arrives through the observer registered in initDataObserver. Both that observer and
 * showError end the refresh animation, so the spinner stops whether the request succeeds or fails.
 */
package com.obmetia.cdflehu.user.module.memberpoints

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.memberpoints.adapter.MemberPointsAdapter
import com.obmetia.cdflehu.user.module.memberpoints.vm.MemberPointsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CdfMemberPointsActivity : BaseVMActivity<MemberPointsViewModel>() {
    /**
     * Starts empty and is only filled by the observer when a successful reply arrives.
     */
    val adapter = MemberPointsAdapter(mutableListOf())

    override fun getLayoutId(): Int
        = R.layout.member_points_cdf_activity

    override fun initView() {
        super.initView()
        val tvCenter = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        tvCenter.text = "我的积分"
        tvCenter.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@CdfMemberPointsActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            // The qualified this is needed because inside run a bare adapter resolves to the
            // RecyclerView's own adapter property.
            adapter = this@CdfMemberPointsActivity.adapter
        }
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        mViewModel.getMemberCdfInfo()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.memberPointLiveData.observe(this) {
            // The refresh is finished on every emission, including a null value or a failed head,
            // before the success check.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            if (it?.responseHead?.isSuccess == true) {
                // Data is replaced rather than appended, so a pull-to-refresh shows only the
                // latest cards.
                adapter.setNewData(it.pointCardList)
            }
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(
            LHRefreshLottieHeader(
                this
            )
        )
        // Pulling repeats the same request as initData, so its result goes through the same
        // observer.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            mViewModel.getMemberCdfInfo()
        }
    }

    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }


}
