/*
 * Shows search results as a two-column goods grid for text, category, brand and photo searches,
 * and loads more pages as the user scrolls. Setup runs initView, which builds the list, the
 * refresh footer and the sort-bar listener. Then initData reads the host-supplied `intent` and
 * sends the first request through SearchViewModel. Responses come back through the searchResult
 * LiveData observer, which ignores any whose startTime no longer matches the latest reload.
 * request() reads shared state on every call: currentKey, currentOrder, SEARCH_TYPE, mActivityId,
 * isNew and the view model's filter. Sort, promotion, new-item, category, brand and filter-page
 * actions each change that state and then reload. Photo searches compress the picked image to
 * Base64, call a separate view model method, and do not page.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.bean.Brand
import com.obmetia.cdflehu.base.bean.ScreenSelectedEntity
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.BitmapUtils
import com.obmetia.cdflehu.base.util.FileUtils
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.SearchSortView
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.debugtool.widget.ball.utils.ScreenUtils
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.common.widget.ImageIndicator
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.search.adapter.SearchBrandAdapter
import com.obmetia.cdflehu.shopguide.module.search.adapter.SearchCategoryAdapter
import com.obmetia.cdflehu.shopguide.module.search.bean.BrandInfo
import com.obmetia.cdflehu.shopguide.module.search.bean.Category
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.toTrackGoodsItem
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultPromotion
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp
import com.obmetia.cdflehu.shopguide.module.search.vm.SearchViewModel
import com.obmetia.cdflehu.xlog.CLog
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.default
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.android.synthetic.main.search_result_fragment.*
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * parseIntent and searchProcess read the `intent` field, not the activity's intent, so the host
 * assigns it before initData runs. If it is null, every extra falls back to its default and
 * searchKey is null, so request() returns without searching.
 */
class SearchResultFragment : BaseVMFragment<SearchViewModel>() {

    override fun getPageName(): String =
        "search_result"

    /**
     * Keys are "trackSearchCommodityExposure" plus the goodsCode. request(), textSearch and
     * compressImg clear this map, so each goods is reported as exposed at most once between two
     * requests.
     */
    val trackRecord = mutableMapOf<String, Boolean>()

    /**
     * The host implements this to drive its title bar. imageSearch hands over the photo's uri
     * string and file path so the host can show the searched picture.
     */
    interface SearchCallBack {
        fun setTitle(title: String)
        fun setTitleHint(hint: String)
        fun imageSearch(photoUri: String, photoFilePath: String)
    }

    private val layoutId: Int = R.layout.search_result_fragment
    override fun getLayoutId(): Int = layoutId

    /**
     * Inflated in initAdapter with a layout width equal to the screen width. emptyResult adds it
     * as a list header, and every matching response removes it first.
     */
    var mEmptyView: View? = null

    /**
     * Holds the last key passed to request(); load-more, preload, sort, filter and brand actions
     * request again with it. After a category click it holds the categoryID, not the displayed
     * category name.
     */
    var currentKey: String = ""

    /**
     * Compared explicitly with true or false. While it is true, the load-more listener and the
     * exposure preload do not request anything.
     */
    var isPhotoSearch: Boolean? = false
    /**
     * Set on the first response so reportTtiCheckLog reports only once per fragment.
     */
    var hasReport = false
    private lateinit var mListAdapter: HomeGoodsAdapter
    private var mExpHelper: RecyclerViewExposeHelper? = null

    /**
     * request() copies isReload into it. The observer uses it to choose between replacing the list
     * and appending a page, and the category and brand row exposures are tracked only when it is
     * true.
     */
    private var isRefresh = true
    /**
     * setOrder writes it and getOrderType maps it back. parseIntent may overwrite it with any
     * "order" extra string, and any value other than "1" to "3" maps back to SYNTHESIZE.
     */
    private var currentOrder = "0"  //0综合 1销量 2价格高到低 3价格低到高

    /**
     * Sent with every request. parseIntent sets it from the "type" extra, defaulting to "0";
     * values "4" and "5" rename searchTypeName, and a category click forces "4". textSearch asks
     * getKeyType only when it is empty, which happens only if the extra is an empty string.
     */
    private var SEARCH_TYPE = "3"
    /**
     * Tags each search. A reload or a photo search stamps the current time and passes it to the
     * view model, and the observer drops any response whose startTime differs. Load-more requests
     * keep the old stamp, so their pages are accepted only while no newer reload exists.
     */
    var startTime = 0L
    var searchName: String? = null
    var searchField: String? = null
    var brandId: String? = null
    /**
     * Read from the "SourceFrom" extra. Equality with SOURCE_FROM_SEARCH_TITLE_CAMERA makes this a
     * photo search, and getKeyType also receives it when SEARCH_TYPE is empty.
     */
    var sourceFrom = 0

    /**
     * Comes from the "source" extra with default "0"; a subcategory click sets it to "2".
     */
    var source = "0"

    var merchantId: String? = null
    var chipId: String? = null
    private var photoFileDir: String? = null
    private var photoFileName: String? = null
    private var searchTypeName: String? = null
    /**
     * Remains null until loadMoreFinished inflates the "finished" footer. After that, each
     * non-empty page clears all footers so the footer does not sit above new rows.
     */
    private var mFooterView: View? = null
    /**
     * Header row that holds the horizontal rcyCategory and the viewDiv divider. setCategoryData
     * fills it with subcategories or sub-brands, or hides both views.
     */
    var mHeaderCategoryView: View? = null
    var rcyCategory: RecyclerView? = null
    var viewDiv: View? = null
    var mSearchCategoryAdapter: SearchCategoryAdapter? = null
    var mSearchBrandAdapter: SearchBrandAdapter? = null
    /**
     * initData sets it, so the first response that matches startTime sends a single
     * "SearchRequest" track event and clears it.
     */
    var needReportRequestResult = false
    /**
     * A promotion click sets it; initData and subcategory clicks clear it. It is sent with every
     * request.
     */
    var mActivityId: String? = null
    var searchCallBack: SearchCallBack? = null
    /**
     * onNewClick sets it. textSearch and subcategory clicks reset it to false and copy that value
     * to sortView so the bar matches the request.
     */
    var isNew = false

    /**
     * reportStartTime is stamped before super.initView, so the TTI measured in reportTtiCheckLog
     * includes the base fragment's setup.
     */
    override fun initView() {

        reportStartTime = System.currentTimeMillis()

        super.initView()
        searchCallBack?.setTitleHint(getString(R.string.search_hint_1))
        initRecycleView()
        initRefreshLayout()
        processListener()
    }

    private fun initRecycleView() {
        initAdapter()
    }

    /**
     * Called from initView and again by the observer when a non-empty reload arrives after
     * emptyResult switched to a linear layout. Each call creates a new goods adapter, exposure
     * helper and category header, so the category and brand adapters must be attached again.
     */
    private fun initAdapter() {
        rcyResult.layoutManager = GridLayoutManager(context, 2)
        mEmptyView =
            LayoutInflater.from(context).inflate(R.layout.search_empty_view, null, false)
        mEmptyView!!.layoutParams =
            RecyclerView.LayoutParams(ScreenUtils.getAppScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)

        mListAdapter = HomeGoodsAdapter(null)
        mListAdapter.pageSource = 105
        // Only goods with a goodsID open the detail page, and the page gets buyPrice when it is
        // non-blank, otherwise price. Click tracking reports a 1-based position and, while the
        // activity filter is selected, the first activity's name.
        mListAdapter.setOnItemClickListener { adapter, view, position ->
            val goods = adapter.data[position] as Goods
            goods.goodsID?.let {
                val goodsActivityIds: Array<String> =
                    ShopGuideTrackUtil.getGoodsActivityIds(goods.merchantCouponList)

                Navigation.toGoodsDetailPage(
                    goodsId = it,
                    activityId = goodsActivityIds,
                    brandId = goods.brandCode ?: "",
                    onSale = goods.onSale == true,
                    stock = goods.stock,
                    leFoxId = goods.leFoxID,
                    brandNew = goods.brandNew,
                    price = if (!goods.buyPrice.isNullOrBlank()) goods.buyPrice else goods.price,
                    traceId = goods.traceId
                )
                context?.let {
                    CLog.e("trackCommodityClick", "$position")
                    ShopGuideTrackUtil.trackSearchCommodityClick(
                        it,
                        goods.toTrackGoodsItem(),
                        searchTypeName ?: "",
                        searchName ?: "",
                        position + 1,
                        mViewModel.filter,
                        if (sortView.isActivitySelected) mViewModel.searchActivity.value?.activityList?.first()?.activityName else null,
                        searchField,
                        isNew
                    )
                }
            }
        }

        mListAdapter.searchType = searchTypeName ?: ""
        mListAdapter.searchWord = searchName ?: ""
        mListAdapter.searchViewModel = mViewModel
        rcyResult.adapter = mListAdapter

        // Called for items that become visible; it does nothing unless needExposePoint is true.
        mExpHelper = RecyclerViewExposeHelper(rcyResult, object : OnExposeListener {
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (needExposePoint) {
                    // position counts the header views, data does not
                    var curPos = position
                    // The category header is always added, so the shift normally applies. For
                    // example, with one header, adapter position 3 becomes data index 2, and
                    // positions that land outside the data are ignored.
                    if (mListAdapter.headerLayoutCount > 0) {
                        curPos -= mListAdapter.headerLayoutCount
                        if (curPos < 0) {
                            return
                        }
                        if (curPos >= mListAdapter.data.size) {
                            return
                        }
                    }

                    val goods = mListAdapter.data[curPos] as Goods
                    CLog.e("trackCommodityShow", goods?.goodsName.toString())
                    // Rows with itemType "2" carry banners. Only the first banner is tracked, and
                    // its isExposured flag on the item keeps it from being reported twice.
                    if (goods.itemType == "2") {
                        if ((goods.listBanner?.size ?: 0) > 0) {
                            val notExposured = goods.listBanner?.get(0)?.isExposured == false
                            if (notExposured) {
                                context?.let {
                                    ShopGuideTrackUtil.trackSearchListBannerExposure(
                                        it,
                                        goods.listBanner?.get(0)?.resourceName,
                                        searchName,
                                        searchTypeName
                                    )
                                }
                                goods.listBanner?.get(0)?.isExposured = true
                            }
                        }
                    } else {
                        // For ordinary goods that show a visible image indicator, the indicator is
                        // refreshed. The guide animation plays only the first time ever, because
                        // the MMKV flag "hasShowGoodsLottie" stays stored across launches; after
                        // that it is hidden.
                        val indicator = view.findViewById<ImageIndicator>(R.id.indicator)
                        val guidLottieView =
                            view.findViewById<LottieAnimationView>(R.id.guidLottieView)
                        if (indicator != null && indicator.isVisible) {
                            indicator.update()
                            if (SpUtils.getDefaultMMKV()?.getBoolean("hasShowGoodsLottie", false) != true) {
                                SpUtils.getDefaultMMKV()?.putBoolean("hasShowGoodsLottie", true)
                                guidLottieView.isVisible = true
                                guidLottieView.playAnimation()
                            } else {
                                guidLottieView.isVisible = false
                            }
                        }
                        // Reported once per goodsCode until the next request clears trackRecord.
                        if (trackRecord["trackSearchCommodityExposure" + goods.goodsCode] != true) {
                            CLog.e("trackSearchCommodityExposure", "$curPos  $needExposePoint")
                            trackRecord["trackSearchCommodityExposure" + goods.goodsCode] = true
                            ShopGuideTrackUtil.trackSearchCommodityExposure(
                                this@SearchResultFragment,
                                goods,
                                searchTypeName ?: "",
                                searchName ?: "",
                                curPos + 1,
                                mViewModel.filter,
                                if (sortView.isActivitySelected) mViewModel.searchActivity.value?.activityList?.first()?.activityName else null,
                                searchField, isNew
                            )
                        }
                        // Preloads the next page when the exposed item is exactly the ninth from
                        // the end. For example, with 20 rows loaded, exposure of index 11 calls
                        // request(currentKey, false); no other index triggers it.
                        if (isPhotoSearch == false && mListAdapter.data.size - 9 == curPos) {
                            CLog.e(
                                "当前触发预加载：position=$curPos",
                                "data size :${mListAdapter.data.size}  currentKey:$currentKey"
                            )
                            request(currentKey, false)
                        }
                    }
                }
            }
        })

        // A new header is inflated on each initAdapter call. Its rcyCategory gets a horizontal
        // layout here, and its adapter is assigned later by setCategoryData.
        mHeaderCategoryView = LayoutInflater.from(context)
            .inflate(R.layout.view_search_result_recommon_header, null, false)
        rcyCategory = mHeaderCategoryView!!.findViewById(R.id.rcyCategory)
        viewDiv = mHeaderCategoryView!!.findViewById<View>(R.id.viewDiv)
        rcyCategory?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mListAdapter.addHeaderView(mHeaderCategoryView)
    }

    /**
     * Pull-to-refresh is disabled, so only the load-more footer is active, and the content stays
     * touchable while loading. Each load-more event requests the next page with the current key,
     * except for photo searches.
     */
    private fun initRefreshLayout() {
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(context))
        refreshLayout?.setEnableAutoLoadMore(true) //开启自动加载功能(非必须)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.autoLoadMore()
        refreshLayout?.setFooterTriggerRate(1f)
        refreshLayout.setDisableContentWhenRefresh(false)
        refreshLayout.setDisableContentWhenLoading(false)
        refreshLayout?.setOnLoadMoreListener {
            if (isPhotoSearch == false)
                request(currentKey, false)
        }
    }

    /**
     * The filter entry appears only when the remote config filterSwitchV2 converts to 1. Sort,
     * promotion and new-item actions update shared state and then reload from the first page with
     * currentKey. toScreenPage sends the view model's lastReq as JSON to the filter page, and that
     * page's result returns as a FILTER_COMPLETE event in onMessageEventReceived.
     */
    private fun processListener() {
        sortView.showFilterView =
            ApolloConfigUtils.getApolloConfig(context)?.filterSwitchV2?.toInt() == 1
        sortView.listener = object : SearchSortView.SortClickListener {
            override fun onSortClick(sortType: SearchSortView.SortType) {
                setOrder(sortType)
                request(currentKey, true)
            }

            override fun toScreenPage() {
                ShopGuideTrackUtil.trackSearchScreenClick(
                    context as BaseActivity,
                    searchTypeName,
                    searchName
                )
                Navigation.toSearchScreenPage(
                    JsonParseUtils.toJSON(mViewModel.lastReq),
                    mReferPageName
                )
            }

            // The promotion id is kept in mActivityId, so later requests keep it until initData or
            // a subcategory click clears it.
            override fun onPromotionClick(activityId: String, activityName: String?) {
                mActivityId = activityId
                request(currentKey, true)
                if (!activityName.isNullOrBlank()) {
                    context?.let {
                        ShopGuideTrackUtil.trackSearchEvenFilterClick(
                            it,
                            activityName
                        )
                    }
                }
            }

            override fun onPromotionShow(activityId: String) {
                context?.let {
                    ShopGuideTrackUtil.trackSearchEvenFilterExposure(it, activityId)
                }
            }

            override fun onNewClick(isNewFlag: Boolean) {
                isNew = isNewFlag
                request(currentKey, true)
                ShopGuideTrackUtil.trackNewScreenClick(
                    context as BaseActivity,
                    searchTypeName,
                    searchName
                )
            }
        }
    }

    /**
     * Maps the sort type to currentOrder and sends one click event. Both price directions report
     * the same label, and any other type, such as SYNTHESIZE, becomes 0. It does not request
     * anything itself; onSortClick calls request afterwards.
     */
    fun setOrder(sortType: SearchSortView.SortType) {
        val order = when (sortType) {
            SearchSortView.SortType.SALES -> {
                ShopGuideTrackUtil.trackSortClick(this, "销量")
                1
            }
            SearchSortView.SortType.PRICE_DESC -> {
                ShopGuideTrackUtil.trackSortClick(this, "价格")
                2
            }
            SearchSortView.SortType.PRICE_ASC -> {
                ShopGuideTrackUtil.trackSortClick(this, "价格")
                3
            }
            else -> {
                ShopGuideTrackUtil.trackSortClick(this, "综合")
                0
            }
        }
        currentOrder = order.toString()
    }

    /**
     * Inverse of setOrder. parseIntent uses it to show the sort taken from the "order" extra.
     */
    private fun getOrderType(): SearchSortView.SortType {
        return when (currentOrder) {
            "1" -> SearchSortView.SortType.SALES
            "2" -> SearchSortView.SortType.PRICE_DESC
            "3" -> SearchSortView.SortType.PRICE_ASC
            else -> SearchSortView.SortType.SYNTHESIZE
        }
    }

    /**
     * Set by the host before initData; parseIntent and searchProcess read their extras from it.
     */
    var intent: Intent? = null

    /**
     * The activity selection is cleared before parseIntent, so a new search starts with no
     * promotion filter. parseIntent already sends the first goods request before
     * fetchSearchActivity runs, and the activity result reaches sortView through the
     * searchActivity observer.
     */
    override fun initData() {
        super.initData()
        needReportRequestResult = true
        sortView.isActivitySelected = false
        mActivityId = null
        parseIntent(intent)
        ShopGuideTrackUtil.trackSearch(
            this,
            "SearchClick",
            searchTypeName ?: "",
            searchName ?: "",
            "",
            ""
        )
        mViewModel.fetchSearchActivity()
    }

    /**
     * Comes from the "sceneId" extra; Bundle.getInt returns 0 when the extra is missing.
     */
    var sceneId: Int? = 0

    /**
     * Each call resets the filter and the filter-selected mark and expands the app bar. The result
     * then depends on the extras it reads. searchTypeName defaults to "搜索词", and types "4" and "5"
     * override it. For types 1 to 3, a blank searchName falls back to searchKey. The title is set
     * only when searchName is non-null. Finally the sort bar is synced and the search starts.
     */
    private fun parseIntent(data: Intent?) {
        mViewModel.filter = null

        sortView.screenIsSelected = false

        appbar.setExpanded(true)

        sourceFrom = data?.extras?.getInt("SourceFrom") ?: 0
        searchField = data?.extras?.getString("searchField") ?: ""

        CLog.e("sourceFrom", sourceFrom.toString())

        val searchKey = data?.extras?.getString("searchKey")
        searchName = data?.extras?.getString("searchName")
        searchTypeName = data?.extras?.getString("SourceFromPageName") ?: "搜索词"
        SEARCH_TYPE = data?.extras?.getString("type") ?: "0"
        source = data?.extras?.getString("source", "0") ?: "0"
        chipId = data?.extras?.getString("chipId", "") ?: ""
        merchantId = data?.extras?.getString("merchantID", "") ?: ""
        brandId = data?.extras?.getString("brandID", "") ?: ""
        sceneId = data?.extras?.getInt("sceneId") ?: 0
        if (SEARCH_TYPE == "4") {
            searchTypeName = "分类搜索"
        }
        if (SEARCH_TYPE == "5") {
            searchTypeName = "品牌搜索"
        }
        CLog.e(
            "sourceFrom:$sourceFrom",
            "SEARCH_TYPE: $SEARCH_TYPE  searchTypeName：$searchTypeName"
        )

        currentOrder = "${data?.extras?.getString("order") ?: "0"}"

        if (searchName.isNullOrBlank() && (SEARCH_TYPE == "1" || SEARCH_TYPE == "2" || SEARCH_TYPE == "3")) {
            searchName = searchKey
        }

        if (searchName != null) {
            searchCallBack?.setTitle(searchName!!)
        }

        sortView.refreshSortType(getOrderType())
        searchProcess(searchKey)
    }

    /**
     * Photo extras are read here from the `intent` field. A camera source hides the sort bar,
     * tells the host which image is being searched, clears the title hint and starts compression.
     * Every other source runs a text search with searchKey.
     */
    private fun searchProcess(searchKey: String?) {
        val searchPhotoFilePath = intent?.extras?.getString("searchPhotoFilePath") ?: ""
        val searchPhotoUriString = intent?.extras?.getString("searchPhotoUriString") ?: ""
        photoFileDir = intent?.extras?.getString("searchPhotoFileDir") ?: ""
        photoFileName =
            intent?.extras?.getString("searchPhotoFileName") ?: ""

        isPhotoSearch = sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA
        if (isPhotoSearch == true) {
            searchTypeName = "搜图"
            sortView.visibility = View.GONE
            searchCallBack?.imageSearch(searchPhotoUriString, searchPhotoFilePath)
            requestPhotoSearch(searchPhotoUriString, photoFileDir!!, photoFileName!!)
            searchCallBack?.setTitleHint("")
        } else {
            textSearch(searchKey)
        }
    }

    /**
     * Clears the exposure record and the new-item flag before the first reload.
     */
    private fun textSearch(searchKey: String?) {
        if (SEARCH_TYPE.isEmpty()) {
            SEARCH_TYPE = mViewModel.getKeyType(sourceFrom)
        }
        trackRecord.clear()
        isNew = false
        sortView.isNew = isNew
        request(searchKey, true)
    }

    /**
     * The searchResult observer replaces the list on reloads and appends on load-more. Responses
     * whose startTime differs from the latest reload are skipped, but they still reach
     * reportTtiCheckLog. The searchActivity observer puts the first activity into the sort bar and
     * leaves the bar unchanged when the list is empty or null.
     */
    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.searchResult.observe(this, {
            // For example, if a reload at t=1000 is followed by one at t=2000 before the first
            // returns, the t=1000 response is skipped because startTime is now 2000.
            val isSame = startTime == it.startTime
            if (isSame) {
                mListAdapter.removeHeaderView(mEmptyView)
                val pageList = it.goodsList
                animationView.visibility = View.GONE
                sortView.hasBrandNew = it.hasBrandNew
                mListAdapter.searchType = searchTypeName ?: ""
                mListAdapter.searchWord = searchName ?: ""
                mListAdapter.searchViewModel = mViewModel
                if (isRefresh) {
                    if (pageList.isNullOrEmpty()) {
                        emptyResult()
                        setExtData(it)
                    } else {
                        // A linear layout here means emptyResult ran for an earlier search. The
                        // grid is restored, and mSearchBrandAdapter is dropped so setCategoryData
                        // builds a fresh one for the new header that initAdapter inflates.
                        if (rcyResult.layoutManager !is GridLayoutManager) {
                            rcyResult.layoutManager = GridLayoutManager(context, 2)
                            mSearchBrandAdapter = null
                            initAdapter()
                        }
                        refreshLayout.visibility = View.VISIBLE
                        setExtData(it)
                        mListAdapter.setNewData(pageList.toMutableList())
                        // Exposure is checked again for the rows now visible, because swapping
                        // data does not fire the scroll-based callback.
                        mExpHelper?.handleCurrentVisibleItems(true)
                        if (mFooterView != null) {
                            mListAdapter.removeAllFooterView()
                        }
                        rcyResult.scrollToPosition(0)
                    }
                    refreshLayout.finishRefresh()
                    if (sourceFrom != SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA) {
                        // For example, if a reload returns 35 rows and totalCount is 35, the
                        // "finished" footer appears and load-more turns off. Camera-source results
                        // are always treated as a single page.
                        if (mListAdapter.data.size >= it.totalCount) {
                            loadMoreFinished()
                        }
                    } else {
                        loadMoreFinished()
                    }
                } else {
                    // This check uses the row count before the page is added, so a page that
                    // arrives when the list already holds totalCount rows is dropped. An empty
                    // list at that point shows the empty view instead of the footer.
                    if (pageList.isNullOrEmpty() || mListAdapter.data.size >= it.totalCount) {
                        if (mListAdapter.data.size == 0) {
                            emptyResult()
                        } else
                            loadMoreFinished()
                    } else {
                        if (rcyResult.layoutManager !is GridLayoutManager) {
                            rcyResult.layoutManager = GridLayoutManager(context, 2)
                        }
                        CLog.e("mListAdapter", "" + mListAdapter.data.size + "   " + pageList.size)
                        mListAdapter.addData(pageList.toMutableList())
                        if (mFooterView != null) {
                            mListAdapter.removeAllFooterView()
                        }
                    }
                    // Ends the load-more animation after a 500 ms delay.
                    refreshLayout?.finishLoadMore(500)
                }
                if (needReportRequestResult) {
                    needReportRequestResult = false
                    ShopGuideTrackUtil.trackSearch(
                        this,
                        "SearchRequest",
                        searchTypeName ?: "",
                        searchName ?: "",
                        "",
                        ""
                    )
                }
            }
            // Called on every emission, but hasReport limits reporting to the first one.
            reportTtiCheckLog(it?.responseHead?.traceId, "")
        })

        mViewModel.searchActivity.observe(this, {
            if (it?.activityList?.isNotEmpty() == true) {
                sortView.activity = it.activityList?.first()
            }
        })
    }

    /**
     * Fills the category or brand row first. The banner slot then shows the promotion when
     * isPromotion is true, and the brand story otherwise; both share brandFrm. Finally the app bar
     * is expanded and the list is scrolled back to the top.
     */
    private fun setExtData(it: SearchResultResp) {
        setCategoryData(it)

        val searchResultPromotion = it.searchResultPromotion
        if (searchResultPromotion?.isPromotion == true) {
            setPromotionData(it.searchResultPromotion)
        } else {
            setBrandData(it.brandInfo)
        }

        appbar.setExpanded(true)
        rcyResult.scrollTo(0, 0)
    }

    /**
     * A blank image shrinks brandFrm to height 0 but does not hide it. Otherwise adIcon replaces
     * brandIcon and loads through Glide. A click opens linkUrl when it is present and tracks the
     * click. The entrance exposure is sent every time this runs, which means on every reload that
     * carries a promotion.
     */
    private fun setPromotionData(promotion: SearchResultPromotion?) {
        if (promotion?.image.isNullOrBlank()) {
            //清空操作
            adIcon.setImageDrawable(null)
            adIcon.background = null
            brandFrm.layoutParams.height = 0
        } else {
            adIcon.visibility = View.VISIBLE
            brandIcon.visibility = View.GONE
            brandFrm.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            context?.let {
                Glide.with(it)
                    .load(promotion?.image)
                    .into(adIcon)
            }
            adIcon.setOnClickListener {
                val longResId = promotion?.resourceName
                promotion?.linkUrl?.let { Navigation.to(mContext, it) }
                ShopGuideTrackUtil.trackSearchEventEntranceClick(
                    context as BaseActivity,
                    longResId,
                    searchTypeName,
                    searchName,
                    promotion?.linkUrl
                )
            }
            ShopGuideTrackUtil.trackSearchEventEntranceExposure(
                context as BaseActivity,
                promotion?.resourceName,
                searchTypeName,
                searchName
            )
            brandFrm.visibility = View.VISIBLE
        }
    }

    /**
     * brandStory is loaded as the banner image. When either size is zero or negative, the image
     * fills the width and wraps its content. Otherwise its height follows the aspect ratio: a
     * 750x300 image on a 1080-pixel-wide screen gives ratio 0.4 and a height of 432. A click
     * tracks and, when brandStoreUrl is non-blank, opens it with "&source=" plus brandStoreName
     * appended.
     */
    private fun setBrandData(brandInfo: BrandInfo?) {
        if (brandInfo?.brandStory.isNullOrBlank()) {
            //清空操作
            brandIcon.setImageDrawable(null)
            brandIcon.background = null
            brandFrm.layoutParams.height = 0
        } else {
            adIcon.visibility = View.GONE
            brandIcon.visibility = View.VISIBLE

            if (brandInfo!!.brandImageWidth <= 0 || brandInfo!!.brandImageHeight <= 0) {
                brandIcon.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                brandIcon.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                val ratio = brandInfo!!.brandImageHeight / 1.0 / brandInfo!!.brandImageWidth
                brandIcon.layoutParams.width = ScreenUtils.getAppScreenWidth()
                brandIcon.layoutParams.height = (ScreenUtils.getAppScreenWidth() * ratio).toInt()
            }

            brandFrm.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            context?.let {
                Glide.with(it)
                    .load(brandInfo?.brandStory)
                    .into(brandIcon)
            }
            brandIcon.setOnClickListener {
                ShopGuideTrackUtil.trackSearchBrandEntranceClick(
                    context as BaseActivity,
                    brandInfo?.brandID,
                    searchTypeName,
                    searchName
                )
                if (!brandInfo?.brandStoreUrl.isNullOrBlank()) {
                    val url = brandInfo?.brandStoreUrl + "&source=" + brandInfo?.brandStoreName
                    Navigation.toH5(url, false, "品牌馆")
                }
            }
            ShopGuideTrackUtil.trackSearchBrandEntranceExposure(
                context as BaseActivity,
                brandInfo?.brandID,
                searchTypeName,
                searchName
            )
            brandFrm.visibility = View.VISIBLE
        }
    }

    /**
     * Set by a sub-brand click so that the next response keeps the current mSubBrandList instead
     * of replacing it with the filtered response's brands. It is reset after one use.
     */
    var isSubBrandClick = false

    /**
     * Backing list of mSearchBrandAdapter; it is changed in place and never reassigned.
     */
    var mSubBrandList: MutableList<Brand> = mutableListOf()

    /**
     * Runs only when the remote config crossSearchSwitch converts to 1 and a response exists;
     * otherwise the row keeps its previous state. Subcategories take priority over sub-brands, and
     * with neither the row and divider are hidden.
     */
    private fun setCategoryData(searchResultResp: SearchResultResp?) {
        val showCategory =
            ApolloConfigUtils.getApolloConfig(context)?.crossSearchSwitch?.toInt() == 1
        if (showCategory && searchResultResp != null) {
            if (!searchResultResp.subCategoryList.isNullOrEmpty()) {
                // Each response with subcategories gets a new adapter and a new child-click
                // listener.
                mSearchCategoryAdapter = SearchCategoryAdapter(searchResultResp?.subCategoryList)
                rcyCategory?.adapter = mSearchCategoryAdapter
                rcyCategory?.visibility = View.VISIBLE
                viewDiv?.visibility = View.VISIBLE

                // A subcategory click switches to a category search: type "4", no filter, source
                // "2", and all selections cleared. The click is tracked before searchName changes,
                // so it reports the previous term. The request then uses categoryID as the key,
                // which also becomes currentKey.
                mSearchCategoryAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                    val category = adapter.data[position] as Category
                    SEARCH_TYPE = "4"
                    mViewModel.filter = null
                    source = "2"
                    ShopGuideTrackUtil.trackSearchRcmdCategoryClick(
                        context as BaseActivity,
                        category.categoryName,
                        searchTypeName,
                        searchName
                    )
                    searchName = category.categoryName
                    searchCallBack?.setTitle(searchName ?: "")
                    sortView.screenIsSelected = false
                    sortView.isActivitySelected = false
                    mActivityId = null
                    isNew = false
                    sortView.isNew = isNew
                    request(category.categoryID, true)
                }

                if (isRefresh) {
                    ShopGuideTrackUtil.trackSearchRcmdCategoryExposure(
                        context as BaseActivity,
                        searchTypeName,
                        searchName
                    )
                }
            } else if (!searchResultResp.subBrandList.isNullOrEmpty()) {
                if (!isSubBrandClick) {
                    mSubBrandList.clear()
                    mSubBrandList.addAll(searchResultResp.subBrandList!!)
                } else {
                    isSubBrandClick = false
                }
                // The sub-brand adapter is reused across responses. It is attached again whenever
                // rcyCategory holds another adapter, such as the subcategory adapter or nothing on
                // a header that initAdapter just rebuilt.
                if (mSearchBrandAdapter == null) {
                    mSearchBrandAdapter = SearchBrandAdapter(mSubBrandList, mViewModel)
                    rcyCategory?.adapter = mSearchBrandAdapter
                } else {
                    if (rcyCategory?.adapter !== mSearchBrandAdapter) {
                        rcyCategory?.adapter = mSearchBrandAdapter
                    }
                    mSearchBrandAdapter!!.setNewData(mSubBrandList)
                    mSearchBrandAdapter!!.viewModel = mViewModel
                    mSearchBrandAdapter!!.notifyDataSetChanged()
                }
                if (isRefresh) {
                    ShopGuideTrackUtil.trackSearchRcmdBrandExposure(
                        context as BaseActivity,
                        searchTypeName,
                        searchName
                    )
                }

                rcyCategory?.visibility = View.VISIBLE
                viewDiv?.visibility = View.VISIBLE

                // Toggles the brand in the view model filter. The filter is created if missing,
                // and the brand list and short map are created together. A brand already selected
                // is removed along with its "brand-<id>" selection entry, and the filter mark is
                // recomputed. An unselected brand is added to both collections, gets a
                // ScreenSelectedEntity, and marks the filter as selected. The list then reloads
                // with currentKey.
                mSearchBrandAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                    isSubBrandClick = true

                    val brand = adapter.data[position] as Brand
                    if (mViewModel.filter == null) {
                        mViewModel.filter = SearchFilter()
                    }
                    if (mViewModel.filter?.brandList == null) {
                        mViewModel.filter?.brandList = mutableListOf()
                        mViewModel.filter?.brandShortList = mutableMapOf()
                    }
                    val id = "brand-" + brand.brandID
                    if (mViewModel.checkBrandIsSelected(brand.brandID ?: "") == true) {
                        mViewModel.delSelected(id)
                        mViewModel.filter.let { it?.brandList?.remove(brand.brandID ?: "") }
                        mViewModel.filter.let { it?.brandShortList?.remove(brand.brandID ?: "") }
                        checkScreenIsSelected()
                    } else {
                        sortView?.screenIsSelected = true
                        mViewModel.filter.let { it?.brandList?.add(brand.brandID ?: "") }
                        mViewModel.filter.let { it?.brandShortList?.put(brand.brandID ?: "", brand) }
                        mViewModel.filter.let {
                            it?.selectedData?.add(
                                ScreenSelectedEntity(
                                    id,
                                    brand.brandChineseName,
                                    brand.brandEnglishName
                                )
                            )
                        }
                    }
                    mSearchBrandAdapter?.notifyDataSetChanged()
                    request(currentKey, true)

                    ShopGuideTrackUtil.trackSearchRcmdBrandClick(
                        context as BaseActivity,
                        brand.brandShortID,
                        searchTypeName,
                        searchName
                    )
                }
            } else {
                rcyCategory?.visibility = View.GONE
                viewDiv?.visibility = View.GONE
            }
        }
    }

    /**
     * Switches to a vertical linear layout and clears the data. The empty view is added as a
     * header after the category header, so the category row can still show above it. The grid
     * comes back on the next non-empty reload. The hint text differs for photo searches, and an
     * exposure event for the empty result is sent.
     */
    private fun emptyResult() {//显示空白
        rcyResult.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        if (isPhotoSearch == true) {
            mEmptyView?.findViewById<TextView>(R.id.tvEmpty)?.text =
                resources.getString(R.string.search_image_empty_tips)
        } else {
            mEmptyView?.findViewById<TextView>(R.id.tvEmpty)?.text =
                resources.getString(R.string.search_empty_tips)
        }
        mListAdapter.setNewData(null)
        mListAdapter.addHeaderView(mEmptyView)
        mListAdapter.removeAllFooterView()
        rcyResult.scrollToPosition(0)

        ShopGuideTrackUtil.trackSearchCommodityExposureNoResult(this)
    }

    /**
     * trackRecord is cleared on every call, including load-more, before the null-key check. A
     * reload ends any pending load-more, shows the loading animation and stamps a new startTime,
     * while load-more keeps the old stamp. resetRefreshLayout turns load-more back on, which
     * undoes loadMoreFinished for the new request.
     */
    private fun request(key: String?, isReload: Boolean) {
        trackRecord.clear()
        if (key == null) {
            return
        }
        currentKey = key
        isRefresh = isReload
        if (isReload) {
            refreshLayout?.finishLoadMore()
            animationView.visibility = View.VISIBLE
            startTime = System.currentTimeMillis()
        }
        resetRefreshLayout()
        mViewModel.getSearchGoodsList(
            key,
            currentOrder,
            SEARCH_TYPE,
            isReload,
            startTime,
            source,
            chipId,
            mActivityId,
            merchantId,
            brandId,
            sceneId,
            isNew
        )
    }

    /**
     * 根据图片搜索
     */
    private fun requestPhotoSearch(
        photoUri: String,
        photoFileDir: String,
        photoFileName: String
    ) {
        // isRefresh is set so the photo result replaces the list, just like a reload.
        isRefresh = true
        animationView.visibility = View.VISIBLE
        val uri = Uri.parse(photoUri)
        compressImg(uri, photoFileDir, photoFileName)
    }

    private fun resetRefreshLayout() {
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setNoMoreData(false)
    }

    /**
     * The "finished" footer is added only when rows exist. Load-more stays off until the next
     * request calls resetRefreshLayout.
     */
    private fun loadMoreFinished() {
        if (mListAdapter.data.size > 0) {
            mFooterView = LayoutInflater.from(context)
                .inflate(R.layout.layout_footer_loading_finished, null, false)
            mListAdapter.setFooterView(mFooterView)
        }
        refreshLayout?.finishRefreshWithNoMoreData()
        refreshLayout?.setEnableLoadMore(false)
    }

    /**
     * Runs inside lifecycleScope. The file path is resolved from the uri by
     * BitmapUtils.getAbsolutePath and compressed with Compressor's default constraints. The result
     * is decoded, encoded again as JPEG at quality 100, and turned into Base64 with NO_WRAP, so
     * the string has no line breaks. It is sent with a fresh startTime. A failure inside the
     * coroutine hides the loading animation; the outer catch covers only failures before the
     * launch.
     */
    private fun compressImg(
        photoUri: Uri,
        photoFileDir: String,
        photoFileName: String
    ) {
        try {
            File(photoFileDir, photoFileName)
            lifecycleScope.launch {
                try {
                val compressedImageFile = Compressor.compress(context as BaseActivity, File(
                        BitmapUtils.getAbsolutePath(
                            context as BaseActivity,
                            photoUri
                        )
                    )) {
                    default()
                }

                val bitmap = BitmapFactory.decodeFile(compressedImageFile.absolutePath)
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val b: ByteArray = baos.toByteArray()
                val baseString = Base64.encodeToString(b, Base64.NO_WRAP)

                trackRecord.clear()
                startTime = System.currentTimeMillis()
                mViewModel.getSearchPicList(baseString, startTime)
                } catch (e: Exception) {
                    animationView?.visibility = View.GONE
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            animationView.visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * For photo searches, the path built from photoFileDir and photoFileName is passed to
     * FileUtils.deleteDirectory when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isPhotoSearch == true && photoFileDir != null) {
            val photoFilePath = File(photoFileDir!!, photoFileName ?: "")
            FileUtils.deleteDirectory(photoFilePath.absolutePath)
        }
    }

    /**
     * FILTER_COMPLETE carries the filter page's SearchFilter as JSON. It replaces the view model
     * filter, updates the filter mark and reloads. Events with null data, and all other event
     * types, are ignored.
     */
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when (event.eventType) {
            EventType.FILTER_COMPLETE -> {
                if (event.data != null) {
                    mViewModel.filter =
                        JsonParseUtils.parseObject(event.data, SearchFilter::class.java)
                    checkScreenIsSelected()
                    request(currentKey, true)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The mark is true when either price bound is non-blank or the brand, category or merchant
     * list is non-empty. A null filter gives false.
     */
    private fun checkScreenIsSelected() {
        sortView.screenIsSelected =
            (!mViewModel.filter?.startPrice.isNullOrBlank() || !mViewModel.filter?.endPrice.isNullOrBlank()
                    || (!mViewModel.filter?.brandList.isNullOrEmpty()) || (!mViewModel.filter?.categoryList.isNullOrEmpty()) || (!mViewModel.filter?.merchantList.isNullOrEmpty()))
    }

    /**
     * Stamped at the start of initView.
     */
    var reportStartTime = 0L

    /**
     * Runs only on the first response. TTI runs from initView to that response. If it is 2 s or
     * more, a trace with the duration in milliseconds is sent, and the metric is sent every time.
     * For example, 2500 ms sends both the trace and a metric with longValue 2500, while 1500 ms
     * sends only the metric.
     */
    private fun reportTtiCheckLog(traceId:String?, scanText: String ) {
        if (!hasReport) {
            hasReport = true
            val reportEndTime = System.currentTimeMillis()
            val tti = (reportEndTime - reportStartTime) / 1000.0
            if (tti >= 2) {
                val reportData = JSONObject()
                reportData.put("getPageName", getPageName())
                reportData.put("duration", reportEndTime - reportStartTime)
                reportData.put("traceId", traceId)
                reportData.put("scanText", scanText)
                ClientReportManger.reportTraceLog("trace_page_tti_check", 2, reportData.toString())
            }
            //耗时监控
            ClientReportManger.reportMetricLog(1, "metric_page_tti_search_result", "{'longValue':" + (reportEndTime - reportStartTime) + "}")
        }
    }

}
