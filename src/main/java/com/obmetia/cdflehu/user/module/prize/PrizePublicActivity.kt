/*
 * Shows the user's lottery prizes as a paged list with pull-to-refresh and load-more. A refresh
 * requests page 1 through the view model. A load-more advances page before it requests. The
 * orderLotteryList observer then replaces or appends rows depending on page. The page and
 * loadingMore fields are shared by the refresh listeners, the observer and showError, so a failed
 * page request can be rolled back.
 */
package com.obmetia.cdflehu.user.module.prize

import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicReq
import com.obmetia.cdflehu.user.module.prize.vm.PrizePublicViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 我的抽奖
 */
@Route(path = "/user/prize")
class PrizePublicActivity: BaseVMActivity<PrizePublicViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.prize_public_activity
    }

    /**
     * Page number of the most recent request. A value of 1 means the next response replaces the
     * list, and any higher value means it is appended.
     */
    var page  = 1
    /**
     * True only while a load-more request is pending. Because rollBackLoadMore clears it, the page
     * increment is undone once, even if both the observer and showError report the same failure.
     */
    private var loadingMore = false
    private val adapter = PrizePublicListAdapter(emptyList())
    private lateinit var imgBack: ImageView
    private lateinit var tvCenter: TextView
    private lateinit var mFooterView: View

    override fun initView() {
        super.initView()
        imgBack = findViewById<View>(R.id.titleBar).findViewById(R.id.imgBack)
        tvCenter = findViewById<View>(R.id.titleBar).findViewById(R.id.tvCenter)
        tvCenter.visibility = View.VISIBLE
        tvCenter.text = "我的抽奖"
        // Inflated once and reused as the end-of-list footer after the last page arrives.
        mFooterView =
            LayoutInflater.from(this).inflate(R.layout.layout_footer_loading_finished, null)

        // Ignore repeated clicks within 800 ms
        imgBack.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap counts only if more than 800 ms have passed since the last accepted tap, or if
            // the view is Checkable. For example, taps at 1000 ms and 1500 ms close the screen
            // once.
            if (currentTimeMillis - imgBack.getLastClickTime() > 800L || imgBack is Checkable) {
                imgBack.setLastClickTime(currentTimeMillis)
                finish()
            }
        }

        val tvConfirm = findViewById<AppCompatTextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvConfirm.getLastClickTime() > 800L || tvConfirm is Checkable) {
                tvConfirm.setLastClickTime(currentTimeMillis)
                // Uses the announce field of the latest response. Before any response arrives, or
                // when it has no announce, the tap does nothing.
                mViewModel.orderLotteryList.value?.announce?.let {announce ->
                    Navigation.to(this, announce)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            it.adapter = this@PrizePublicActivity.adapter
        }
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.orderLotteryList.observe(this){
            // A failed response undoes the page increment of a pending load-more, so the next
            // scroll asks for the same page again.
            if (it.responseHead?.isSuccess == true) loadingMore = false else rollBackLoadMore()
            // Both spinners are stopped, whichever gesture started the request.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            if (it.responseHead?.isSuccess == true){
                val list = it.list
                if (page == 1){
                    if (list == null || list.isEmpty()){
                        // The empty state is set only for a first page with no rows.
                        adapter.setEmptyView(R.layout.item_prize_list_empty_layout,findViewById<RecyclerView>(R.id.recyclerView))
                    }
                    adapter.setNewData(list)
                }else{
                    if (list != null) {
                        adapter.addData(list)
                    }
                }
                // Cleared first so that the finished footer is never added twice.
                adapter.removeAllFooterView()
                // Fewer than 20 rows is treated as the last page, so load-more stays off until the
                // next refresh. The footer appears only when rows exist. For example, 35 rows
                // arrive as 20 and then 15, and the 15 ends paging.
                if (list == null || list.size < 20){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    if (adapter.data.isNotEmpty()){
                        adapter.addFooterView(mFooterView)
                    }
                }
            }
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LHRefreshLottieHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshFooter(LHRefreshLottieFooter(this))

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            refreshData()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The page is advanced and marked pending before the request, so that a failure can
            // restore it.
            page += 1
            loadingMore = true
            mViewModel.orderLotteryList(PrizePublicReq(page))
        }
    }

    private fun rollBackLoadMore() {
        // For example, if loading page 3 fails, page returns to 2 and the next load-more requests
        // 3 again. A failed refresh leaves page at 1.
        if (loadingMore) page -= 1
        loadingMore = false
    }

    private fun refreshData() {
        page = 1
        loadingMore = false
        // Turns load-more back on, since the observer switches it off after a short page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        mViewModel.orderLotteryList(PrizePublicReq(page))
    }

    /**
     * Errors take the same rollback as a failed response and stop the spinners, which would
     * otherwise keep running.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        rollBackLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
    }
}
