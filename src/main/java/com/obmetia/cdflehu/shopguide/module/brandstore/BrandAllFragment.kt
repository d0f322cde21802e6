/*
 * Shows one brand's goods in a two-column grid and keeps it in step with the sort bar, the
 * promotion and "new" toggles, and the filter screen. Each of these controls stamps a fresh
 * startTime, reopens paging and asks the shared BrandShopViewModel for page one. The searchResult
 * observer ignores any response whose startTime differs, then replaces or appends the list
 * depending on searchGoodsResultReload. Load-more requests reuse the current startTime, isNew and
 * mActivityId, so the next page belongs to the same query. Exposure and click tracking run
 * alongside, using positionExposure as a high-water mark.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.SearchSortView
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.debugtool.widget.ball.utils.ScreenUtils
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.brandstore.vm.BrandShopViewModel
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BrandAllFragment : BaseVMFragment<BrandShopViewModel>() {

    /**
     * Stamp of the newest query; every request carries it and the observer drops results stamped
     * otherwise. It stays 0 until a control is used, so the first load in initData is matched
     * against 0.
     */
    var startTime = 0L
    /**
     * Current state of the "new" toggle, sent with every request, load-more included.
     */
    var isNew = false

    private val layoutId: Int = R.layout.brand_all_fragment
    override fun getLayoutId(): Int = layoutId
    private val mListAdapter = HomeGoodsAdapter()
    private var mEmptyView: View? = null
    private var mFooterView: View? = null

    /**
     * Chosen promotion id, sent with every later request; empty until a promotion is clicked.
     */
    var mActivityId: String = ""

    private var mExpHelper: RecyclerViewExposeHelper? = null
    /**
     * Highest list position already reported as exposed; reset to 0 when a fresh first page
     * arrives.
     */
    private var positionExposure = 0

    companion object {
        /**
         * Stores brandID and order in the fragment arguments under those exact keys.
         */
        fun newInstance(brandID: String?, order: String?): BrandAllFragment {
            val args = Bundle().apply {
                putString("brandID", brandID)
                putString("order", order)
            }
            val fragment = BrandAllFragment()
            fragment.arguments = args
            return fragment
        }


    }

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val contentView = inflater.inflate(layoutId, container, false)
        // Taken from the activity's provider, so the ViewModel is shared with the host activity
        // and outlives this fragment's view; the activity must be a BaseActivity or the cast
        // throws.
        mViewModel = getActivityViewModelProvider(activity as BaseActivity).get(CommonUtils.getClass(this))
        return contentView
    }


    override fun initView() {
        super.initView()
        // Shows the sort type that matches the order already held in the ViewModel.
        requireView().findViewById<SearchSortView>(R.id.sortView).refreshSortType(getOrderType())

        // The filter entry appears only when the remote switch equals "1"; a missing config gives
        // false.
        requireView().findViewById<SearchSortView>(R.id.sortView).showFilterView = 
            ApolloConfigUtils.getApolloConfig(context)?.brandFilterSwitch == "1"
        

        requireView().findViewById<SearchSortView>(R.id.sortView).listener = object :
            SearchSortView.SortClickListener {
            override fun onSortClick(sortType: SearchSortView.SortType) {
                showDefaultLoading()
                // Stops any running load-more animation before its paging state is replaced.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A new stamp makes any reply still in flight for the old sort get discarded by
                // the observer.
                startTime = System.currentTimeMillis()
                resetRefreshLayout()
                // Writes the order into the ViewModel before the request that reads it.
                setOrder(sortType)
                mViewModel.getSearchGoodsList(
                    true, startTime, isNew, mActivityId
                )
            }

            override fun toScreenPage() {
                val json =
                    JsonParseUtils.toJSON(mViewModel.searchGoodsListReq)
                Navigation.toSearchScreenPage(json, mReferPageName, "brand")
            }

            // Unlike the sort and "new" handlers, this one reloads without showing the loading
            // view.
            override fun onPromotionClick(activityId: String, activityName: String?) {
                mActivityId = activityId
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                startTime = System.currentTimeMillis()
                resetRefreshLayout()
                mViewModel.getSearchGoodsList(
                    true, startTime, isNew, mActivityId
                )

                // Tracked only when a non-blank name is given.
                if (!activityName.isNullOrBlank()) {
                    context?.let {
                        ShopGuideTrackUtil.trackEventFilterClick(it, activityName)
                    }
                }
            }

            override fun onNewClick(isNewFlag: Boolean) {
                showDefaultLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                startTime = System.currentTimeMillis()
                resetRefreshLayout()

                isNew = isNewFlag
                mViewModel.getSearchGoodsList(true, startTime, isNew, mActivityId)
                ShopGuideTrackUtil.trackNewScreenClick(
                    context as BaseActivity,
                    "品牌搜索",
                    ""
                )
            }

            override fun onPromotionShow(activityName: String) {
            }

        }
        mListAdapter.isShowLine = false
        mListAdapter.pageSource = 105
        initRefreshLayout()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mListAdapter
        mListAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as Goods
            item.goodsID?.let {
                Navigation.toGoodsDetailPage(
                    it,
                    ShopGuideTrackUtil.getGoodsActivityIds(item.merchantCouponList),
                    item.brandCode ?: "",
                    item.onSale == true,
                    item.stock,
                    leFoxId = item.leFoxID,
                    brandNew = item.brandNew,
                    price = if (item.buyPrice.isNullOrBlank()) item.price else item.buyPrice,
                    traceId = item.traceId
                )
            }

            ShopGuideTrackUtil.brandSceneAllGoodsPageGoodsClick(
                activity as BaseActivity,
                item.leFoxID,
                mViewModel.brandID.value,
                position + 1,
                item.brandNew
            )
        }

        // 创建一个View来作为HeaderView
        val headerView: View = LayoutInflater.from(context)
            .inflate(R.layout.view_search_result_recommon_header, null, false)
        val mRcyCategory = headerView.findViewById<RecyclerView>(R.id.rcyCategory)
        mRcyCategory?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The header is inflated and given a horizontal layout manager but kept hidden.
        headerView.visibility = View.GONE

        // 将HeaderView作为Header添加到Adapter中
        mListAdapter.addHeaderView(headerView)

        //商品曝光
        mExpHelper = RecyclerViewExposeHelper(
            requireView().findViewById<RecyclerView>(R.id.recyclerView),
            object : OnExposeListener {
                override fun onItemExpose(
                    child: View,
                    position: Int,
                    isLogicVisible: Boolean,
                    isExposePoint: Boolean
                ) {
                    // Acts only on exposure points, and only for a position past the last one
                    // reported, so scrolling back never logs again. From positionExposure 0,
                    // exposing 4 logs the item at index 0 with position 4 and moves the mark to 4.
                    if (isExposePoint) {
                        activity?.let {
                            if (position <= mListAdapter.data.size && position > positionExposure) {
                                val oldItem = mListAdapter.getItem(positionExposure)
                                positionExposure = position
                                ShopGuideTrackUtil.brandSceneAllGoodsPageGoodsExposure(
                                    it as BaseActivity,
                                    oldItem?.leFoxID,
                                    mViewModel.brandID.value,
                                    position,
                                    oldItem?.brandNew
                                )
                            }
                        }
                    }
                }
            })
    }

    override fun initData() {
        super.initData()
        showDefaultLoading()
        // First page request, stamped with the initial startTime of 0; the promotion list is
        // fetched alongside it.
        mViewModel.getSearchGoodsList(true, startTime, isNew, mActivityId)
        mViewModel.fetchSearchActivity()

    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.searchResult.observe(this) { result: SearchResultResp? ->
            //防止数据回来时序的问题
            if (startTime != result!!.startTime) return@observe
            hideDefaultLoading()
            requireView().findViewById<SearchSortView>(R.id.sortView).hasBrandNew = result.hasBrandNew
            //刷新
            val goodsList = result.goodsList
            // True means a first-page reload: the list is replaced and scrolled to the top. False
            // means a load-more page that is appended.
            if (mViewModel.searchGoodsResultReload.value == true) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (!goodsList.isNullOrEmpty()) {
                    mListAdapter.setNewData(goodsList)
                    // A new list restarts exposure tracking from the top, and the visible items
                    // are checked again at once.
                    positionExposure = 0
                    mExpHelper?.handleCurrentVisibleItems(
                        true
                    )
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    // Drops the "all loaded" footer left by an earlier query so paging can show it
                    // again later.
                    if (mFooterView != null) {
                        mListAdapter.removeAllFooterView()
                    }
                } else {
                    emptyResult()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore(300)
                if (!goodsList.isNullOrEmpty()) {
                    mListAdapter.addData(goodsList)
                    if (mFooterView != null) {
                        mListAdapter.removeAllFooterView()
                    }
                }
            }

            // Paging stops once the list holds totalCount items. With totalCount 45 and 20 per
            // page, the third page brings 45 and ends loading; an empty result with totalCount 0
            // also ends it.
            if (mListAdapter.data.size >= result.totalCount) {
                loadMoreFinished()
            }
        }

        mViewModel.searchActivity.observe(this, Observer {
            val data = it?.activityList
            // Only the first activity of a non-empty list is handed to the sort bar.
            if (data?.isNotEmpty() == true) {
                requireView().findViewById<SearchSortView>(R.id.sortView).activity = 
                    data.first()
                
            }
        })
    }

    override fun showError(msg: String, key: String) {
        when (key) {
            "getBrandMerchant" -> {
                return
            }
        }
        super.showError(msg, key)
    }

    private fun initRefreshLayout() {
        //初始化刷新配置
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(LHRefreshLottieFooter(activity))
        // Pull-to-refresh is turned off; new data comes only from the controls or from load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(false)
        //上拉加载
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnLoadMoreListener {
                // Passes false so the ViewModel appends, and the current startTime so the reply
                // passes the observer's check.
                mViewModel.getSearchGoodsList(false, startTime, isNew, mActivityId)
            }
    }

    /**
     * Undoes loadMoreFinished, letting a new query page again.
     */
    private fun resetRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setNoMoreData(false)

    }

    private fun loadMoreFinished() {
        val count = mListAdapter.data.size
        // The footer is added only when items are shown; with zero items paging is still switched
        // off.
        if (count > 0) {
            mFooterView = LayoutInflater.from(context)
                .inflate(R.layout.layout_footer_loading_finished, null, false)
            // mFooterView stays set from here on, which is what makes later results remove
            // footers.
            mListAdapter.setFooterView(mFooterView)
        }
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.finishRefreshWithNoMoreData()
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setEnableLoadMore(false)
    }

    private fun emptyResult() {
        mEmptyView = LayoutInflater.from(context)
            .inflate(R.layout.search_empty_view, null, false).apply {
                // Uses the full screen width so the empty view spans both grid columns.
                val layoutParams = RecyclerView.LayoutParams(
                    ScreenUtils.getAppScreenWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                this.layoutParams = layoutParams
            }
        mEmptyView?.findViewById<TextView>(R.id.tvEmpty)?.apply {
            this.text = resources.getString(R.string.search_empty_tips)
        }
        // Clears the old goods so only the empty view is shown.
        mListAdapter.setNewData(null)
        mListAdapter.setEmptyView(mEmptyView)
        mListAdapter.removeAllFooterView()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)

        //商品无结果曝光
        ShopGuideTrackUtil.trackSearchCommodityExposureNoResult(this)
    }
    /**
     * 设置排序
     */
    fun setOrder(sortType: SearchSortView.SortType) {
        // Maps the sort type to the order code the ViewModel sends: sales "1", price descending
        // "2", price ascending "3", anything else "0". Both price directions log the same label.
        mViewModel.orderLiveData.value = when (sortType) {
            SearchSortView.SortType.SALES -> {
                ShopGuideTrackUtil.brandSceneAllGoodsPageSortClick(activity as BaseActivity,"销量",mViewModel.brandID.value)
                "1"
            }
            SearchSortView.SortType.PRICE_DESC -> {
                ShopGuideTrackUtil.brandSceneAllGoodsPageSortClick(activity as BaseActivity,"价格",mViewModel.brandID.value)
                "2"
            }
            SearchSortView.SortType.PRICE_ASC ->{
                ShopGuideTrackUtil.brandSceneAllGoodsPageSortClick(activity as BaseActivity,"价格",mViewModel.brandID.value)
                "3"
            }
            else ->{
                ShopGuideTrackUtil.brandSceneAllGoodsPageSortClick(activity as BaseActivity,"综合",mViewModel.brandID.value)
                "0"}
        }
    }

    private fun getOrderType(): SearchSortView.SortType {
        // Inverse of setOrder; a null or unknown code falls back to SYNTHESIZE.
        return when (mViewModel.orderLiveData.value) {

            "0" -> SearchSortView.SortType.SYNTHESIZE
            "1" -> SearchSortView.SortType.SALES
            "2" -> SearchSortView.SortType.PRICE_DESC
            "3" -> SearchSortView.SortType.PRICE_ASC
            else -> SearchSortView.SortType.SYNTHESIZE
        }
    }

    //接受筛选确定事件后刷新数据
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Handles only filter results tagged "brand", the source that toScreenPage passes, so
        // filters from other pages are ignored.
        if (event.eventType == EventType.FILTER_COMPLETE && event.data != null && event.from == "brand") {

            // Replaces the whole filter in the ViewModel, then reloads page one under a new stamp.
            mViewModel.filter = JsonParseUtils.parseObject(event.data, SearchFilter::class.java)
            checkScreenIsSelected()
            showDefaultLoading()
            startTime = System.currentTimeMillis()
            resetRefreshLayout()

            mViewModel.getSearchGoodsList(true, startTime, isNew, mActivityId)

        }
    }

    private fun checkScreenIsSelected() {
        val filter = mViewModel.filter
        // The filter counts as selected if either price bound is non-blank or any brand, category
        // or merchant list is non-empty; a null filter gives false.
        val hasFilterValue = filter?.let {
            !it.startPrice.isNullOrBlank()
                    || !it.endPrice.isNullOrBlank()
                    || !it.brandList.isNullOrEmpty()
                    || !it.categoryList.isNullOrEmpty()
                    || !it.merchantList.isNullOrEmpty()

        } ?: false
        requireView().findViewById<SearchSortView>(R.id.sortView)
            .screenIsSelected = hasFilterValue
    }

}
