/*
 * Shows a paged, pull-to-refresh list of points records filtered by the status and card code
 * passed to newInstance. initView reads those arguments, attaches the adapter to the RecyclerView
 * and prepares the footer and empty views. initData requests the first page through the view
 * model, and the refresh and load-more listeners request again with true or false. The
 * pointDetailsLiveData observer either replaces or appends the adapter's data depending on the
 * view model's page number, and decides when loading more stops.
 */
package com.obmetia.cdflehu.user.module.memberpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.memberpoints.adapter.PointsDetailAdapter
import com.obmetia.cdflehu.user.module.memberpoints.vm.MemberPointsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PointsRecordFragment : BaseVMFragment<MemberPointsViewModel>() {
    companion object {
        /**
         * Values are stored in the arguments Bundle so initView can read them back.
         */
        fun newInstance(status: String, cardCode: String): PointsRecordFragment {
            return PointsRecordFragment().apply {
                arguments = Bundle().apply {
                    putString("status", status)
                    putString("cardCode", cardCode)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.member_points_record_fragment

    private lateinit var mFooterView: View
    private lateinit var mEmptyView: View
    lateinit var status:String
    lateinit var cardCode:String

    val adapter = PointsDetailAdapter(mutableListOf())

    override fun initView() {
        super.initView()
        // The listeners read cardCode and status only when they fire, so setting them after this
        // call still works.
        initRefreshLayout()
        status = arguments?.getString("status")?:""
        cardCode = arguments?.getString("cardCode")?:""
        // The !! throws if initView runs before the fragment's view exists or the layout lacks
        // recyclerView.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.run {
            layoutManager = LinearLayoutManager(activity).run {
                orientation = LinearLayoutManager.VERTICAL
                this
            }
            adapter = this@PointsRecordFragment.adapter
        }
        mFooterView = LayoutInflater.from(context)
            .inflate(R.layout.layout_footer_loading_finished, null)
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.layout_list_empty, null).apply {
            findViewById<AppCompatTextView>(R.id.tvTips).text = "您还没有积分记录"
        }
    }

    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.pointDetailsLiveData.observe(this) {
            // Both are finished because one response can answer either a refresh or a load-more.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            // A failed response leaves the list as it was.
            if (it.responseHead?.isSuccess == true) {
                if (mViewModel.pointDetailPage == 1) {
                    // The empty view is set only when the first page comes back null or empty.
                    if(it.pointDetailList.isNullOrEmpty()) adapter.emptyView = mEmptyView
                    adapter.setNewData(it.pointDetailList)
                } else {
                    it.pointDetailList?.let { it1 -> adapter.addData(it1) }
                }
                // The footer is removed before it may be added again, so it is never shown twice.
                adapter.removeAllFooterView()
                // All records loaded: stop load-more and show the "finished" footer
                if (adapter.data.count() >= (it.amount ?: 0)) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    if (adapter.data.isNotEmpty()) adapter.addFooterView(mFooterView)
                }
            }

        }
    }

    private fun refreshData() {
        // Load-more is enabled again because an earlier response may have disabled it.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        mViewModel.getPotionDetail(true, cardCode, status)
    }

    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LHRefreshLottieHeader(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(LHRefreshLottieFooter(activity))
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            refreshData()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            mViewModel.getPotionDetail(false, cardCode, status)
        }
    }

    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        // Errors also stop both indicators so they do not keep spinning.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }


}
