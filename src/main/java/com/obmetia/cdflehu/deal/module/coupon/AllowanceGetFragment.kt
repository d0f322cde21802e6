/*
 * Shows a paged list of allowances in a RecyclerView inside a SmartRefreshLayout. initData asks
 * for the first page, and pulling up to load more asks for the next one. The view model comes from
 * the host activity's provider, so it is shared with that activity. One observer replaces the
 * adapter data and the other appends to it. Each response's lastKey is kept as the cursor for the
 * next request, and an empty lastKey turns off load-more.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.coupon.adapter.AllowanceCreateListAdapter
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListReq
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AllowanceGetFragment : BaseVMFragment<CouponViewModel>() {

    companion object {
        fun newInstance() = AllowanceGetFragment()
    }

    /**
     * Can be swapped through setLayoutId, but only before setContentView inflates it. A later
     * change has no effect.
     */
    private var layoutId = R.layout.my_allowance_get_fragment
    private lateinit var mFooterView: View
    private lateinit var mEmptyView: View
    private val allowanceCreateListAdapter = AllowanceCreateListAdapter(mutableListOf())
    private val pageSize = 10
    /**
     * Cursor for the next page. It starts as "" and is set from each response's non-empty lastKey.
     */
    var listKey: String? = ""

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(layoutId, container, false)
        // The view model is scoped to the activity, so the host must be a BaseActivity or the cast
        // throws.
        mViewModel = getActivityViewModelProvider(activity as BaseActivity).get(CommonUtils.getClass(this))
        return rootView
    }

    override fun initView() {
        super.initView()
        mFooterView = LayoutInflater.from(context).inflate(
            R.layout.layout_footer_loading_finished, null, false
        )
        mEmptyView = LayoutInflater.from(context)
            .inflate(R.layout.item_order_list_empty_layout, null, false)
        // If the config or its pointText is missing, null is assigned and the tip shows no text.
        mEmptyView.findViewById<TextView>(R.id.tvTips).text = ApolloConfigUtils.getApolloConfig(activity)?.pointText?.emptyList
        // Uses view!!, so this must run after setContentView has returned the root view.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = allowanceCreateListAdapter
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        // The first page uses an empty key, with 10 items per page.
        mViewModel.allowanceCreateList(AllowanceListReq(pageSize, ""))
    }

    fun initLoad() {
        listKey?.let {
            mViewModel.allowanceCreateMoreList(AllowanceListReq(pageSize, it))
        }
    }

    /**
     * 初始化SmartRefreshLayout
     */
    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(
            LHRefreshLottieFooter(activity)
        )
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            initLoad()
        }
    }

    override fun initDataObserver() {
        mViewModel.mAllowanceCreateListLiveData.observe(this, {
            // Null emissions are ignored, so the list and footer keep their current state.
            it?.let { it1 ->
                if (it1.list.isNullOrEmpty()) {
                    allowanceCreateListAdapter.setEmptyView(mEmptyView)
                    allowanceCreateListAdapter.setNewData(emptyList())
                } else {
                    allowanceCreateListAdapter.setNewData(it1.list)
                }
                // The footer is cleared before each update and added back only on the last page,
                // so it never appears twice.
                allowanceCreateListAdapter.removeAllFooterView()
                // Example: a first page with 4 items and an empty lastKey turns off load-more and
                // adds the finished footer below those 4 items.
                if (it1.lastKey.isNullOrEmpty()) {
                    view?.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    )?.setEnableLoadMore(false)
                    if (allowanceCreateListAdapter.data.isNotEmpty()) {
                        allowanceCreateListAdapter.setFooterView(mFooterView)
                    }
                } else {
                    listKey = it1.lastKey
                }
            }
        })
        mViewModel.mAllowanceCreateMoreListLiveData.observe(this, {
            it?.let {
                // Ends the load-more animation first, so it stops even when the page brings no
                // items.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (!it.list.isNullOrEmpty()) {
                    allowanceCreateListAdapter.addData(it.list)
                }
                allowanceCreateListAdapter.removeAllFooterView()
                // The same last-page handling as the first-page observer, but appended data is
                // kept.
                if (it.lastKey.isNullOrEmpty()) {
                    view?.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    )?.setEnableLoadMore(false)
                    if (allowanceCreateListAdapter.data.isNotEmpty()) {
                        allowanceCreateListAdapter.addFooterView(mFooterView)
                    }
                    return@observe
                } else {
                    listKey = it.lastKey
                }
            }
        })
    }

    override fun showError(msg: String, key: String) {
        // Only stops the load-more animation. listKey stays unchanged, so the next pull asks for
        // the same page again.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

}
