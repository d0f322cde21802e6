/*
 * Shows a paged list of allowance usage records in a RecyclerView inside a SmartRefreshLayout.
 * initData requests the first page of 10 items with an empty key, and each pull-up load-more
 * requests the next 10 using listKey. Two LiveData observers on the CouponViewModel handle the
 * responses: the first-page observer replaces the adapter data and the load-more observer appends
 * to it. In both observers, an empty or missing lastKey turns off load-more and shows the finished
 * footer; otherwise that lastKey becomes the next listKey.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.adapter.AllowanceUsageRecordListAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListReq
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.obmetia.cdflehu.network.utils.CommonUtils

class  AllowanceUsageFragment: BaseVMFragment<CouponViewModel>() {

    /**
     * Starts with an empty list; the observers later replace or append its data.
     */
    private val allowanceUsageRecordListAdapter=
           AllowanceUsageRecordListAdapter(mutableListOf())

    private lateinit var mFooterView:View

    private lateinit var mEmptyView:View

    /**
     * Paging cursor sent with each request; empty means the first page, and it is then overwritten
     * with each response's lastKey.
     */
    var listKey:String=""
    private var layoutId=R.layout.my_allowacne_usage_record_fragmnet

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Must be called before the view is created, because setContentView inflates whatever
     * getLayoutId returns at that moment.
     */
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        var contentView = inflater.inflate(getLayoutId(), container, false)
        // The host must be a BaseActivity or this cast throws; the model is fetched from the
        // activity's provider, keyed by the class CommonUtils.getClass returns.
        val viewModel: CouponViewModel = getActivityViewModelProvider(activity as BaseActivity).get(
            CommonUtils.getClass(this)
        )
        mViewModel = viewModel
        return contentView
    }

    companion object {
        fun newInstance(): AllowanceUsageFragment {
            val fragment= AllowanceUsageFragment()
            return fragment
        }

    }

    override fun initView() {
        super.initView()
        // Footer and empty views are inflated once with no parent and reused for every response.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_footer_loading_finished, null, false)
        mEmptyView = LayoutInflater.from(activity).inflate(R.layout.item_order_list_empty_layout, null, false)
        mEmptyView.findViewById<TextView>(R.id.tvTips).text = "您还没有支出记录"
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity).apply {
                orientation = RecyclerView.VERTICAL
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            allowanceUsageRecordListAdapter
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        // Resetting the cursor and re-enabling load-more lets a reload start over, even after an
        // earlier response marked the last page.
        listKey = ""
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        mViewModel.allowanceSubList(
            AllowanceListReq(
                10,
                listKey
            )
        )
    }

    /**
     * For example, if the first page returned lastKey "k1", this sends AllowanceListReq(10, "k1").
     */
    private fun initLoad() {
        mViewModel.allowanceSubMoreList(
            AllowanceListReq(
                10,
                listKey
            )
        )
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mAllowanceSubListLiveData.observe(this) { baseResponse ->
            baseResponse?.let {
                requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (!it.list.isNullOrEmpty()) {
                    allowanceUsageRecordListAdapter.setNewData(it.list)
                } else {
                    // No records: the adapter shows the empty-tip view in place of rows.
                    allowanceUsageRecordListAdapter.setEmptyView(mEmptyView)
                    allowanceUsageRecordListAdapter.setNewData(emptyList())
                }
                // The footer is cleared first, so at most one finished footer is ever attached.
                allowanceUsageRecordListAdapter.removeAllFooterView()
                // Missing lastKey marks the last page; the finished footer appears only if there
                // are rows to follow.
                if (it.lastKey == null || it.lastKey.isEmpty() ) {
                    view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    if (!allowanceUsageRecordListAdapter.getData().isEmpty()) {
                        allowanceUsageRecordListAdapter.addFooterView(mFooterView)
                    }
                } else {
                    listKey = it.lastKey
                }
            }
        }
        mViewModel.mAllowanceSubMoreListLiveData.observe(this) { baseResponse ->
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            // This observer runs even for a null response; isNullOrEmpty then treats it as the
            // last page and disables load-more.
            if (!baseResponse?.list.isNullOrEmpty()) {
                allowanceUsageRecordListAdapter.addData(baseResponse!!.list)
            }
            allowanceUsageRecordListAdapter.removeAllFooterView()
            if (baseResponse?.lastKey.isNullOrEmpty()) {
                view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                if (!allowanceUsageRecordListAdapter.getData().isEmpty()) {
                    allowanceUsageRecordListAdapter.addFooterView(mFooterView)
                }
            } else {
                // The branch runs only when lastKey is non-empty, so the empty-string fallback is
                // not reached here.
                listKey = baseResponse?.lastKey?:""
            }

        }
    }

    private fun initRefreshLayout() {
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(
            LHRefreshLottieFooter(activity))
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        // Each pull-up calls initLoad with the current listKey.
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener { initLoad() }
    }

    /**
     * On error the load-more spinner is stopped, but listKey is left unchanged, so the next
     * pull-up requests the same page again.
     */
    override fun showError(msg: String, key: String) {
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }
}
