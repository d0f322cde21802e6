/*
 * Runs a shopping home screen: a pull-to-refresh two-column goods feed whose header view holds a
 * banner, a category pager, a brand grid, a flash-sale strip and platform and activity entries,
 * under a toolbar and bulletin bar that fade as the list scrolls. initView wires the adapters,
 * scroll and exposure listeners and refresh callbacks, and initData requests the home config and,
 * one second later, the first feed page. initDataObserver renders whatever the view model
 * publishes. Paging state (isRefresh, currPageNumber, hasMore, isLoadingMore) is shared by
 * pullDownRefresh, loadMoreRequest and the feed observer, which reads isRefresh to decide whether
 * a response replaces the list or is appended to it. Exposure events are deduplicated by
 * isExposured flags kept on the data objects themselves.
 */
package com.obmetia.cdflehu.shopguide.module.home

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.Manifest
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.CountDownFlow
import com.obmetia.cdflehu.base.util.FileUtils
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.PictureDirectoryUtil
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.timeToDate
import com.obmetia.cdflehu.base.util.toTime2
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.indicator.CustomRoundLinesIndicator
import com.obmetia.cdflehu.base.widget.recycleview.GridDividerItemDecoration
import com.obmetia.cdflehu.base.widget.recycleview.HomeRecyclerViewItemDecoration
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeBannerAdapter
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeBrandAdapterV2
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeCategoryAdapter
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeCategoryFragmentAdapter
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeFlashSaleAdapter
import com.obmetia.cdflehu.shopguide.module.home.adapter.HomeGoodsAdapter
import com.obmetia.cdflehu.shopguide.module.home.bean.FSGoodsItem
import com.obmetia.cdflehu.shopguide.module.home.bean.FlashSaleInfo
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListReq
import com.obmetia.cdflehu.shopguide.module.home.bean.NavTabBarItem
import com.obmetia.cdflehu.shopguide.module.home.vm.HomeViewModel
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.toTrackGoodsItem
import com.obmetia.cdflehu.shopguide.module.search.view.HomeSearchTitleView
import com.obmetia.cdflehu.xlog.CLog
import com.gyf.immersionbar.ImmersionBar
import com.permissionx.guolindev.PermissionX
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.listener.OnPageChangeListener
import java.io.File
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.home_fragment_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * mViewModel, mReferPageName and getTrackProperties are used here but are not declared in this
 * class.
 */
class HomeFragment : BaseVMFragment<HomeViewModel>() {

    /**
     * The feed adapter gets mHeaderView as a header before it is attached, so RecyclerView
     * position 0 is the header and feed data index i sits at list position i + 1.
     */
    private lateinit var mListAdapter: HomeGoodsAdapter
    /**
     * Every header sub-view is looked up through this inflated view, so any header access before
     * initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var mHeaderView : View
    /**
     * The "finished" footer is attached only when paging ends on a non-empty list, and
     * pullDownRefresh removes it again.
     */
    private lateinit var mFooterView: View
    /**
     * Nullable because the helper can only be built in initView, once home_recycler_list exists.
     */
    private var mFeedGoodsTrackHelper: RecyclerViewExposeHelper? = null
    private lateinit var mHeadCategoryAdapter: HomeCategoryAdapter
    private lateinit var mHeadBrandAdapter: HomeBrandAdapterV2
    /**
     * The brand grid lives inside the header, so this helper is also re-run from the feed's
     * scroll-idle listener.
     */
    private var mBrandTrackHelper: RecyclerViewExposeHelper? = null

    private lateinit var mHeadFlashSaleAdapter: HomeFlashSaleAdapter

    // 是否是下拉刷新，true 刷新，false 加载更多
    var isRefresh: Boolean = true
    /**
     * Defaults to 10 and is replaced in initView by feedListPageSize from the cached config when
     * that value is positive.
     */
    var pageSize = 10
    /**
     * The next page to request. It starts at 1, is reset by pullDownRefresh and is advanced by the
     * feed observer only when a page comes back non-empty: after a non-empty first page it is 2,
     * so the next load-more asks for page 2.
     */
    var currPageNumber = 1
    /**
     * Taken only from refresh responses. During load-more, paging stops when a page comes back
     * empty, not through this flag.
     */
    var hasMore = false
    /**
     * Blocks a second load-more request while one is pending. Both the preload trigger and the
     * refresh footer call loadMoreRequest. The feed observer, the error observer and
     * pullDownRefresh clear it.
     */
    private var isLoadingMore = false

    private val layoutId: Int = R.layout.home_fragment_v2
    override fun getLayoutId(): Int = layoutId

    // 菜单当前显示页面
    var mCurrCategoryPagerIndex = 0
    /**
     * Running total of feed items received. It is set from the first page's size and grows by each
     * appended page.
     */
    var currCount = 0

    // 滑动的距离
    var mDistanceY = 0

    /**
     * Runs before initData and initDataObserver in the base fragment's setup. Everything built
     * here (adapters, header, helpers) must exist before data arrives.
     */
    override fun initView() {
        // Only a positive configured size overrides the default. A missing or zero value leaves
        // 10, and the inner ?: 10 covers the config being read twice.
        if ((ApolloConfigUtils.cacheConfig?.feedListPageSize ?: 0) > 0) {
            pageSize = ApolloConfigUtils.cacheConfig?.feedListPageSize ?: 10
        }

        // 初始化沉浸式
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .navigationBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .init()

        super.initView()

        // Stores the analytics SDK's last screen URL as the referring page for this screen's
        // tracking.
        mReferPageName = SensorsDataAPI.sharedInstance().lastScreenUrl

        // The adapter starts with no data. The header is added here, before setting the adapter,
        // so it takes the first adapter position.
        mListAdapter = HomeGoodsAdapter(null)
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_home_header_v2, null)
        mFooterView =
            LayoutInflater.from(context).inflate(R.layout.layout_footer_loading_finished, null)
        mListAdapter.addHeaderView(mHeaderView)

        home_recycler_list.addItemDecoration(HomeRecyclerViewItemDecoration(getDp(1)))
        home_recycler_list.layoutManager = GridLayoutManager(activity, 2)
        home_recycler_list.adapter = mListAdapter

        // Fades the toolbar from transparent to white across the band between the toolbar's bottom
        // and the banner's bottom, and switches the status-bar font to dark once past it.
        home_recycler_list.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                mDistanceY += dy

                val toolBarBottom = searchView.bottom
                val bannerBottom = mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner).bottom

                // Worked example: banner bottom 600 and toolbar bottom 200 give a 400px band.
                // mDistanceY = 100 gives alpha 100/400*255 = 63.75, stored as 63, and at 400 the
                // alpha reaches 255.
                if (mDistanceY <= bannerBottom - toolBarBottom){
                    searchView.changeTitleStyle(true)
                    val alpha : Float = mDistanceY.toFloat() / (bannerBottom - toolBarBottom) * 255
                    toolbar.setBackgroundColor(Color.argb(alpha.toInt(), 255, 255, 255))
                    // Re-applies the status-bar style on every scroll callback so it keeps
                    // matching the toolbar's current background.
                    ImmersionBar.with(this@HomeFragment)
                        .statusBarColor(R.color.transparent)
                        .statusBarDarkFont(false)
                        .init()
                } else {
                    searchView.changeTitleStyle(false)
                    toolbar.setBackgroundColor(ResourceUtils.getResColor(R.color.bg_01_ffffff))
                    ImmersionBar.with(this@HomeFragment)
                        .statusBarColor(R.color.bg_01_ffffff)
                        .statusBarDarkFont(true)
                        .init()
                }

                // The bulletin bar fades out over the first toolBarBottom pixels of scroll. With
                // toolBarBottom 200 and mDistanceY 50 the alpha is (1 - 0.25) * 255 = 191. It is
                // shown only while the config holds non-empty bulletin text.
                if (mDistanceY <= toolBarBottom) {
                    val bulletinBoard = mViewModel.mHomeConfigInfo.value?.bulletinBoard?.text
                    if (!TextUtils.isEmpty(bulletinBoard)) {
                        bulletinBoardLayout.visibility = LinearLayout.VISIBLE
                        val alpha : Float = (1 - mDistanceY.toFloat() / toolBarBottom) * 255
                        bulletinBoardLayout.setBackgroundColor(Color.argb(alpha.toInt(), 255, 243, 225))

                    } else bulletinBoardLayout.visibility = LinearLayout.GONE
                } else bulletinBoardLayout.visibility = LinearLayout.GONE
            }
        })

        // Opens goods detail only when the item has a goodsID. It passes the first picture, and
        // buyPrice when it is non-blank, falling back to price, then records the click with a
        // 1-based position.
        mListAdapter.setOnItemClickListener { adapter, _, position ->
            val goodsItem = (adapter.data as List<*>)[position] as Goods
            goodsItem.goodsID?.let { goodsID ->
                Navigation.toGoodsDetailPage(
                    goodsID,
                    ShopGuideTrackUtil.getGoodsActivityIds(goodsItem.merchantCouponList),
                    goodsItem.brandCode ?: "",
                    goodsItem.onSale == true,
                    goodsItem.stock,
                    imgUrl = goodsItem.picList?.getOrNull(0),
                    leFoxId = goodsItem.leFoxID,
                    brandNew = goodsItem.brandNew,
                    price = goodsItem.buyPrice?.takeIf { it.isNotBlank() } ?: goodsItem.price,
                    traceId = goodsItem.traceId
                )

                context?.let {
                    CommonTrackUtil.trackCommodityClick(
                        it,
                        goodsItem.toTrackGoodsItem(), "N/A",
                        "N/A",
                        position + 1
                    )
                }
            }
        }

        // Feed exposure: each reported position is mapped to data, and each item is tracked the
        // first time it is seen.
        mFeedGoodsTrackHelper = RecyclerViewExposeHelper(home_recycler_list,
            object : OnExposeListener {
                override fun onItemExpose(
                    view: View,
                    position: Int,
                    logicVisible: Boolean,
                    needExposePoint: Boolean
                ) {
                    if (needExposePoint) {
                        val data = mListAdapter.data
                        if (data.isNotEmpty()) {
                            // Position 0 is the header, so data[position - 1] is the item.
                            // Position 3 reads data[2], and position 0 is skipped.
                            if (position > 0) {
                                val item = data[position - 1]
                                // Items of type "2" carry a list banner. Its first banner entry
                                // holds the exposure flag instead of the item itself.
                                if (item.itemType == "2") {
                                    if (item.listBanner?.get(0)?.isExposured == false) {
                                        context?.let { ShopGuideTrackUtil.trackRcmdListBannerExposure(it, item.listBanner?.get(0)?.resourceName) }
                                    }
                                    // The flag is set after the tracking check, so later exposures
                                    // of the same object send nothing.
                                    item.listBanner?.get(0)?.isExposured = true
                                } else {
                                    if (!item.isExposured) {
                                        ShopGuideTrackUtil.trackHomePageRecommendCommodityExposure(
                                            this@HomeFragment,
                                            item,
                                            position
                                        )
                                    }
                                    item.isExposured = true
                                }
                            }
                        }

                        // Preload fires when the exposed position equals data size minus 9. With
                        // 20 items that is position 11, which is data[10], leaving ten items below
                        // it. After a page is appended the trigger moves, for example to position
                        // 21 for 30 items.
                        if (mListAdapter.data.count() - 9 == position) {
                            CLog.e(
                                "当前触发预加载：position=$position",
                                "data size :${mListAdapter.data.count()}"
                            )
                            loadMoreRequest()
                        }
                    }
                }
            })

        // The brand grid cannot report its own exposure while the outer list moves it, so its
        // visible items are re-checked each time the feed settles.
        home_recycler_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滚动时处理品牌列表当前可见条目的曝光
                    mBrandTrackHelper?.handleCurrentVisibleItems(true)
                }
            }
        })

        // These run after mHeaderView is inflated and the adapters are assigned, because each one
        // looks up header sub-views.
        initHeaderCategory()
        initHeaderBrand()
        initHeaderFlashSale()
        initRefreshLayout()
        initToolbar()
        // Re-evaluates the bottom navigation's campaign window on first show. onHiddenChanged
        // repeats this whenever the fragment becomes visible again.
        checkNavBarUpdate()
        // The answer arrives through the mSearchHint observer, which calls setHint.
        mViewModel.getSearchHint()
    }

    private fun initToolbar() {
        // fitsSystemWindows(false) lets content draw under the status bar, so the toolbar is
        // padded by the status-bar height plus 5dp.
        toolbar.setPadding(0,
            getDp(5) + ImmersionBar.getStatusBarHeight(this),0 , getDp(8))
        val searchKeysMap = LinkedHashMap<String, Boolean>()
        searchKeysMap[""] = false
        val edtSearchKeys = requireView().findViewById<EditText>(R.id.edtSearchKeys)
        edtSearchKeys.setOnClickListener {
            // Passes the hint currently shown by the rotating animation to the search page. If
            // hintIndex is outside the hint list, for example index 3 with three hints, an empty
            // hint is sent along with the index.
            val hintIndex = mViewModel.hintIndex
            var hint = ""
            if (hintIndex < (SearchHintManager.searchHintBean?.hintTextList?.size?:0 )) {
                hint = SearchHintManager.searchHintBean?.hintTextList?.get(hintIndex)?.text ?:""
            }
            Navigation.toSearchPage(SourceFromConstants.SOURCE_FROM_SEARCH_TITLE,hint, hintIndex )
            SensorsManager.track("SearchBoxClick", getCommonTrackProperties())
        }

        // Starts the rotating hint from whatever SearchHintManager already holds, before
        // getSearchHint returns.
        setHint()
    }

    /**
     * Called from every onResume, so the voice and camera listeners are reassigned each time the
     * page resumes.
     */
    private fun initSearch() {
        // The title is not editable, so taps are handled by the click listener on edtSearchKeys
        // set in initToolbar.
        requireView().findViewById<HomeSearchTitleView>(R.id.searchView).isEditAble = false
        searchView?.onVoiceClickListener = {
            Navigation.toSearchPage(SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_VOICE,"", 0)
            SensorsManager.track("SearchVoiceClick", getCommonTrackProperties())
        }
        // Tracks the tap first, then requests CAMERA. The camera route opens only when the
        // permission is granted; otherwise a toast is shown.
        searchView?.onCameraClickListener = {
            SensorsManager.track(
                "SearchPictureClick",
                getCommonTrackProperties()
            )

            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        ARouter.getInstance().build("/common/camerax")
                            .navigation()
                    } else {
                        "请先至设置打开相机权限".showToast(activity, 1)
                    }
                }
        }
    }

    private fun initRefreshLayout() {
        refreshLayout?.setRefreshHeader(LHRefreshLottieHeader(activity))
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(activity))
        // A user pull passes isInit = false, so it reloads the home config as well. The first
        // refresh from initData skips this because initData already asked for the config.
        refreshLayout?.setOnRefreshListener {
            pullDownRefresh(isInit = false)
            // 刷新hint
            mViewModel.getSearchHint()
        }
        refreshLayout?.setOnLoadMoreListener {
            loadMoreRequest()
        }
    }

    /**
     * Reached from the refresh footer and from the preload exposure trigger. Setting isRefresh =
     * false makes the feed observer append the response rather than replace the list.
     */
    private fun loadMoreRequest() {
        if (hasMore) {
            if (isLoadingMore) return
            isLoadingMore = true
            isRefresh = false
            mViewModel.getHomeGoodsList(
                HomeGoodsListReq(
                    currPageNumber,
                    pageSize
                )
            )
        } else {
            // With no more pages, paging is closed instead of sending a request.
            loadMoreFinished()
        }
    }

    /**
     * 顶部刷新
     */
    private fun pullDownRefresh(isInit:Boolean = true) {
        // Resets paging so the next response replaces the list. It asks for page 1, clears the
        // pending load-more flag, removes the finished footer and re-enables load-more.
        isRefresh = true
        isLoadingMore = false
        currPageNumber = 1
        // The category indicator starts from page 0 again when the refreshed config is rendered.
        mCurrCategoryPagerIndex = 0
        mListAdapter.removeFooterView(mFooterView)
        refreshLayout?.setEnableLoadMore(true)
        if (!isInit) {
            mViewModel.getHomeConfig()
        }
        mViewModel.getHomeGoodsList(
            HomeGoodsListReq(
                currPageNumber,
                pageSize
            )
        )
    }

    /**
     * The finished footer is added only to a non-empty list, and load-more stays disabled until
     * pullDownRefresh turns it back on.
     */
    private fun loadMoreFinished() {
        if (mListAdapter.data.isNotEmpty()) {
            mListAdapter.setFooterView(mFooterView)
        }
        refreshLayout?.finishRefreshWithNoMoreData()
        refreshLayout?.setEnableLoadMore(false)
    }

    private fun setBannerData(bannerInfo: List<HomeConfigItem>?) {
        // Reports the first banner as exposed. trackBannerItem reads the banner list from the view
        // model's current config, not from the bannerInfo argument.
        trackBannerItem(0)
        // A null list clears the banner adapter. Each call after this looks the banner up again
        // through mHeaderView.
        mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.setAdapter(
            if (bannerInfo == null) null
            else HomeBannerAdapter(bannerInfo, activity)
        )
        mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.addBannerLifecycleObserver(this)
        mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.setIndicator(RoundLinesIndicator(activity))
        // Each config emission adds another page listener. trackBannerItem's isExposured check
        // keeps repeated selections from reporting the same banner twice.
        mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.addOnPageChangeListener(object : OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                trackBannerItem(position);
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Clicks open the banner's link and are tracked with a 1-based position.
        mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.adapter?.setOnBannerListener { data: Any, position: Int ->
            val item = data as HomeConfigItem
            goLink(item.linkUrl)
            ShopGuideTrackUtil.trackHomeBanner(
                this@HomeFragment,
                "HomePageBannerClick",
                item,
                position + 1
            )
        }
    }

    /**
     * Reports a banner only while its isExposured flag is not true, then sets it. get(position)
     * indexes the view model's banner list directly, and the slot is reported 1-based.
     */
    fun trackBannerItem(position: Int) {
        val bannerInfo = mViewModel.mHomeConfigInfo.value?.bannerList?.get(position)
        if (bannerInfo != null && bannerInfo.isExposured != true) {
            ShopGuideTrackUtil.trackHomeBanner(
                this@HomeFragment,
                "HomePageBannerExposure",
                bannerInfo,
                position + 1
            )
            bannerInfo.isExposured = true
        }
    }

    /**
     * Category icons are laid out five per row with a 10dp divider. Clicks open the icon's link
     * and are tracked.
     */
    private fun initHeaderCategory() {
        mHeadCategoryAdapter = HomeCategoryAdapter(null)
        mHeaderView.findViewById<RecyclerView>(R.id.categoryRecyclerview)
            .addItemDecoration(GridDividerItemDecoration(getDp(10)))
        mHeaderView.findViewById<RecyclerView>(R.id.categoryRecyclerview).layoutManager =
            GridLayoutManager(activity, 5)
        mHeaderView.findViewById<RecyclerView>(R.id.categoryRecyclerview).adapter =
            mHeadCategoryAdapter

        mHeadCategoryAdapter.setOnItemClickListener { adapter, _, position ->
            val item = (adapter.data as List<*>)[position] as HomeConfigItem
            goLink(item.linkUrl)
            ShopGuideTrackUtil.trackHomeCategory(
                this@HomeFragment,
                "HomePageIconClick",
                item
            )
        }
    }

    /**
     * Flash-sale goods use four columns with a 14dp divider. The item click listener is set in
     * setFlashSaleView, where the flash id is known.
     */
    private fun initHeaderFlashSale() {
        mHeadFlashSaleAdapter = HomeFlashSaleAdapter(null)
        mHeaderView.findViewById<RecyclerView>(R.id.flashSaleRecyclerview)
            .addItemDecoration(GridDividerItemDecoration(getDp(14)))
        mHeaderView.findViewById<RecyclerView>(R.id.flashSaleRecyclerview).layoutManager =
            GridLayoutManager(activity, 4)
        mHeaderView.findViewById<RecyclerView>(R.id.flashSaleRecyclerview).adapter =
            mHeadFlashSaleAdapter

    }

    /**
     * Brands use three columns. Clicks open the brand link, and exposure is tracked once per item
     * through the helper built below.
     */
    private fun initHeaderBrand() {
        mHeadBrandAdapter = HomeBrandAdapterV2(null)
	    mHeaderView.findViewById<RecyclerView>(R.id.brandRecyclerview)?.layoutManager = GridLayoutManager(activity, 3)
	        mHeaderView.findViewById<RecyclerView>(R.id.brandRecyclerview)?.adapter = mHeadBrandAdapter

        mHeadBrandAdapter.setOnItemClickListener { adapter, _, position ->
            val item = (adapter.data as List<*>)[position] as HomeConfigItem
            goLink(item.linkUrl)
            ShopGuideTrackUtil.trackHomeBrand(
                this@HomeFragment,
                "HomePageBrandClick",
                item
            )
        }

        val trackListener = object: OnExposeListener{
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (needExposePoint) {
                    // getOrNull turns a position outside the current brand data into no event.
                    val item = mHeadBrandAdapter.data.getOrNull(position)
                    if (item != null && !item.isExposured) {
                        ShopGuideTrackUtil.trackHomeBrand(this@HomeFragment, "HomePageBrandExposure", item)
                        item.isExposured = true
                    }
                }
            }
        }

        mBrandTrackHelper = RecyclerViewExposeHelper(mHeaderView.findViewById<RecyclerView>(R.id.brandRecyclerview), trackListener)
    }

    private fun goLink(linkUrl: String?) {
        // The string template turns a null linkUrl into the text "null". Nothing happens while the
        // fragment has no activity.
        activity?.let { Navigation.to(it, "$linkUrl") }
    }

    override fun initData() {
        // Requests the config immediately and plays the refresh animation without firing the
        // refresh listener. After 1000ms on the main dispatcher, pullDownRefresh requests feed
        // page 1 without re-requesting the config.
        mViewModel.getHomeConfig()
        home_recycler_list.scrollToPosition(0)
        refreshLayout.autoRefreshAnimationOnly()
        mViewModel.viewModelScope.launch(Dispatchers.Main) {
            delay(1000)
            pullDownRefresh()
        }
    }

    /**
     * Holds the current countdown so a new config can cancel it before starting another. onDestroy
     * cancels it too.
     */
    private var flashSaleCountDown: Job? = null
    /**
     * Remembers the registered category page callback so it can be unregistered before a new one
     * is registered.
     */
    private var mCategoryPageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Shows the flash-sale strip when the sale has goods and hides the whole container otherwise.
     * It also drives the start or end countdown from the server's time.
     */
    fun setFlashSaleView(flashSale: FlashSaleInfo?, serverTime: Long?) {
        val listItem = flashSale?.listItem
        // A null flashID becomes the text "null" here, and that id is passed to navigation and
        // tracking.
        val flashId = "${flashSale?.flashID}"
        // Exposure is sent on every call, even for an empty list, using the flashID from the view
        // model's config rather than from the argument.
        ShopGuideTrackUtil.trackHomeFlashSaleExposure(
            this@HomeFragment,
            "HomePageSecondSalesExposure",
            "${mViewModel.mHomeConfigInfo.value?.flashSale?.flashID}",
            listItem
        )
        if (!listItem.isNullOrEmpty()) {
            mHeaderView.findViewById<FrameLayout>(R.id.flashSaleContainer)?.visibility =
                FrameLayout.VISIBLE
            mHeadFlashSaleAdapter.setNewData(listItem.toMutableList())
            // The listener is reassigned on each config so clicks use the latest flashId. A goods
            // click opens the flash-sale page at that item, and a container click opens it with no
            // item.
            mHeadFlashSaleAdapter.setOnItemClickListener { adapter, _, position ->
                val item = adapter.data[position] as FSGoodsItem
                Navigation.toFlashSalePage(flashId, item.goodsID ?: "")
                ShopGuideTrackUtil.trackHomeFlashSale(
                    this@HomeFragment,
                    "HomePageSecondSalesClick",
                    flashId,
                    item
                )
            }
            mHeaderView.findViewById<FrameLayout>(R.id.flashSaleContainer)?.setOnClickListener {
                Navigation.toFlashSalePage(flashId)
                ShopGuideTrackUtil.trackHomeFlashSale(
                    this@HomeFragment,
                    "HomePageSecondSalesClick",
                    flashId,
                    null
                )
            }

            // The label is padded with one space on each side.
            if (!flashSale?.flashSaleLabel.isNullOrEmpty()) {
                mHeaderView.findViewById<TextView>(R.id.tvFlashSaleTitleEn).text =
                    " ${flashSale?.flashSaleLabel} "
            }

            // Missing times count as 0. With no server time and no end time, 0 >= 0 selects the
            // ended state.
            val serverTimeSeconds = serverTime ?: 0L
            val startTimeSeconds = flashSale?.flashSaleStartTimeSeconds ?: 0L
            val endTimeSeconds = flashSale?.flashSaleEndTimeSeconds ?: 0L
            // Cancels the previous countdown before a new one starts, so two jobs never write the
            // same status text.
            flashSaleCountDown?.cancel()
            flashSaleCountDown = null

            // The sale counts as ended once server time reaches the end. For example, server time
            // 1000 against end 900 shows the ended text and hides the arrow.
            if (serverTimeSeconds >= endTimeSeconds) {
                mHeaderView.findViewById<TextView>(R.id.tvFlashSaleType).text =
                    "当前场次已结束"
                mHeaderView.findViewById<ImageView>(R.id.arrowIconFS)?.visibility =
                    View.GONE
            } else {
                mHeaderView.findViewById<ImageView>(R.id.arrowIconFS)?.visibility =
                    View.VISIBLE
                val flashSaleTitle =
                    ApolloConfigUtils.getApolloConfig(context)?.flashSaleTitle
                // The first callback receives the remaining time and whether the sale has started.
                // It writes "starts in" or "ends in" text, and when zero remains after the start
                // it switches to the configured ended text (or the default) and hides the arrow.
                // The second callback writes the ended text. The job is bound to lifecycleScope.
                flashSaleCountDown = CountDownFlow.homeCountDownCoroutines(
                    serverTimeSeconds,
                    startTimeSeconds,
                    endTimeSeconds,
                    { countDownTime: Long, isBeforeStart: Boolean ->
                        val remaining = countDownTime.toTime2()
                        if (isBeforeStart)
                            mHeaderView.findViewById<TextView>(R.id.tvFlashSaleType).text =
                                "$remaining 后开始"
                        else {
                            mHeaderView.findViewById<TextView>(R.id.tvFlashSaleType).text =
                                "$remaining 后结束"
                            if (countDownTime == 0L) {
                                mHeaderView.findViewById<TextView>(
                                    R.id.tvFlashSaleType
                                ).text = flashSaleTitle?.ended ?: "当前场次已结束"
                                mHeaderView.findViewById<ImageView>(R.id.arrowIconFS)?.visibility =
                                    View.GONE
                            }
                        }
                    },
                    {
                        mHeaderView.findViewById<TextView>(
                            R.id.tvFlashSaleType
                        ).text = "当前场次已结束"
                    },
                    lifecycleScope
                )
                // start() launches the job if it was created lazily; on a job that is already
                // running it has no effect.
                flashSaleCountDown?.start()
            }
        } else mHeaderView.findViewById<FrameLayout>(R.id.flashSaleContainer)?.visibility =
            FrameLayout.GONE
    }


    override fun initDataObserver() {
        mViewModel.loadState.observe(this) {
            // On any of the three error types: asks for the cached config, clears the pending
            // load-more flag and stops whichever indicator matches isRefresh.
            if (it?.code == StateType.ERROR || it?.code == StateType.NETWORK_ERROR ||it?.code == StateType.ERROR_401  ) {
                mViewModel.getCacheConfig()
                isLoadingMore = false
		        if (isRefresh) refreshLayout?.finishRefresh()
		        else refreshLayout?.finishLoadMore(200)
            }
        }

        // 首页配置
        mViewModel.mHomeConfigInfo.observe(this) {
            // Re-renders every header section on each config emission. Sections missing from the
            // response are hidden, except the activity entry and the feed title, which are left
            // unchanged when absent.
            it?.let { homeConfigResp ->

                if (homeConfigResp.navTabBar != null) downloadNavImage(homeConfigResp.navTabBar)
                else {
                    // Without a nav tab bar, the cached nav config and the downloaded navBar
                    // images are cleared, and the main page is told to update with true. When a
                    // tab bar is present its icons are downloaded instead.
                    KVUtils.asyncSaveData("home_config_cache_bottom_nav", "", "lehu_sharedpreferences_home")
                    FileUtils.deleteDirectory("${PictureDirectoryUtil.APP_IMAGE_CACHE_DIR}${File.separator}navBar")

                    EventBusUtils.notifyEvent(EventType.MAIN_BOTTOM_NAV_UPDATE, true)
                }

                // bulletin board
                val bulletinBoard = homeConfigResp.bulletinBoard
                if (!TextUtils.isEmpty(bulletinBoard?.text)) {
                    bulletinBoardLayout?.visibility = LinearLayout.VISIBLE
                    tvBulletin?.text = homeConfigResp.bulletinBoard?.text

                    // The arrow is shown only when the bulletin has a link to open.
                    if (!TextUtils.isEmpty(homeConfigResp.bulletinBoard?.linkUrl)) bulletinArrow?.visibility = AppCompatImageView.VISIBLE
                    else bulletinArrow?.visibility = AppCompatImageView.GONE

                    bulletinBoardLayout?.setOnClickListener {
                        goLink(homeConfigResp.bulletinBoard?.linkUrl)
                    }
                } else bulletinBoardLayout?.visibility = LinearLayout.GONE

                // banner info
                if (!homeConfigResp.bannerList.isNullOrEmpty()) {
                    mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.visibility = Banner.VISIBLE
                    setBannerData(homeConfigResp.bannerList)
                    // With a banner, the title style passed is true, matching the transparent
                    // toolbar the scroll listener shows at the top.
                    searchView.changeTitleStyle(true)
                } else {
                    // With no banner, the header is padded by 44dp plus the status-bar height so
                    // its content starts below the toolbar, which draws over it.
                    mHeaderView.findViewById<ConstraintLayout>(R.id.bannerLayout)
                        .setPadding(0,
                            getDp(44) + ImmersionBar.getStatusBarHeight(this), 0, getDp(8))
                    mHeaderView.findViewById<Banner<HomeConfigItem, HomeBannerAdapter>>(R.id.mBanner)?.visibility = Banner.GONE
                    searchView.changeTitleStyle(false)

                }


                // platform info
                if (homeConfigResp.platformInfo != null) {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.platformContainer)?.visibility =
                        ConstraintLayout.VISIBLE

                    mHeaderView.findViewById<TextView>(R.id.platformName)?.text =
                        homeConfigResp.platformInfo?.name

                    mHeaderView.findViewById<TextView>(R.id.platformSubName)?.text =
                        homeConfigResp.platformInfo?.subName

                    mHeaderView.findViewById<TextView>(R.id.platformCdfName)?.text =
                        homeConfigResp.platformInfo?.cdfName

                    // Images load only while an activity is attached. The container click opens
                    // the platform link and tracks it.
                    activity?.let {
                        Glide.with(it).load(homeConfigResp.platformInfo?.imageBg)
                            .into(mHeaderView.findViewById<ImageView>(R.id.platformBg))

                        Glide.with(it).load(homeConfigResp.platformInfo?.imageUrl)
                            .into(mHeaderView.findViewById<ImageView>(R.id.platformSubIcon))

                        Glide.with(it).load(homeConfigResp.platformInfo?.cdfImage)
                            .into(mHeaderView.findViewById<ImageView>(R.id.platformCdfIcon))
                    }

                    mHeaderView.findViewById<ConstraintLayout>(R.id.platformContainer)
                        ?.setOnClickListener {
                            goLink(homeConfigResp.platformInfo?.linkUrl)
                            SensorsManager.track(
                                "HomePageMindClick",
                                getCommonTrackProperties()
                            )
                        }
                } else {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.platformContainer)?.visibility =
                        ConstraintLayout.GONE
                }

                // activity info
                if (homeConfigResp.activity != null) {
                    // The activity entry is shown only when it has an image. Its background image
                    // loads only when it is not blank, and its exposure is tracked on every config
                    // emission.
                    if (!TextUtils.isEmpty(homeConfigResp.activity?.image)) {
                        activityContainer?.visibility =
                            ConstraintLayout.VISIBLE

                        if (activityEntryImg != null) {
                            activity?.let {
                                Glide.with(it).load(homeConfigResp.activity?.image)
                                    .into(activityEntryImg)
                            }
                        }

                        val entryBgImg = homeConfigResp.activity?.imageBg

                        if (!entryBgImg.isNullOrBlank()) {
                            if (activityEntryBg != null) {
                                activity?.let {
                                    Glide.with(it).load(homeConfigResp.activity?.imageBg)
                                        .into(activityEntryBg)
                                }
                            }
                        }

                        CommonTrackUtil.trackActivityBanner(
                            getTrackProperties(),
                            "HomePageBigSalesExposure",
                            homeConfigResp.activity!!
                        )

                        activityContainer
                            ?.setOnClickListener {
                                goLink(homeConfigResp.activity?.linkUrl)
                                CommonTrackUtil.trackActivityBanner(
                                    getTrackProperties(),
                                    "HomePageBigSalesClick",
                                    homeConfigResp.activity!!
                                )
                            }
                    } else {
                        activityContainer?.visibility =
                            ConstraintLayout.GONE
                    }
                }

                // 菜单
                val categoryList = homeConfigResp.category?.categoryList
                // Fills the category grid and the paged category ViewPager2, and sends an icon
                // exposure event for every category on each emission.
                if (!categoryList.isNullOrEmpty()) {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.categoryContainer)?.visibility =
                        ConstraintLayout.VISIBLE
                    mHeadCategoryAdapter.setNewData(categoryList.toMutableList())

                    categoryList.forEach { item ->
                        ShopGuideTrackUtil.trackHomeCategory(
                            this@HomeFragment,
                            "HomePageIconExposure",
                            item
                        )
                    }

                    // 菜单页数
                    var pageSize = 1
                    // Style "1" shows round icons on categoryBg and pages them five at a time.
                    // Style "2" uses one page on categoryBg2. Any other style keeps one
                    // square-icon page with no background and leaves the indicator as it was.
                    var isRound = false
                    var bgImg = ""
                    if (homeConfigResp.category?.categoryStyle == "1") {
                        isRound = true
                        bgImg = homeConfigResp.category?.categoryBg ?: ""
                        if (categoryList.size > 5) {
                            mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator)?.visibility =
                                View.VISIBLE
                            // The page count rounds up. 12 items give (12 - 1) / 5 + 1 = 3 pages,
                            // and exactly 5 items never reach this line, so they stay at 1 page.
                            pageSize = (categoryList.size - 1) / 5 + 1
                            mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator)
                                .onPageChanged(pageSize, mCurrCategoryPagerIndex)
                        } else {
                            mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator)?.visibility =
                                View.GONE
                        }
                    } else if (homeConfigResp.category?.categoryStyle == "2") {
                        pageSize = 1
                        mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator).visibility = View.GONE
                        bgImg = homeConfigResp.category?.categoryBg2 ?: ""
                    }

                    // The offscreen limit equals the page count, so every category page is kept
                    // alive.
                    mHeaderView.findViewById<ViewPager2>(R.id.categoryViewPager).offscreenPageLimit =
                        pageSize
                    // The list and tracking properties are passed as JSON together with five items
                    // per page, the page count and the round flag.
                    mHeaderView.findViewById<ViewPager2>(R.id.categoryViewPager).adapter =
                        HomeCategoryFragmentAdapter(
                            this@HomeFragment,
                            JsonParseUtils.toJSON(categoryList.toMutableList()),
                            5,
                            pageSize,
                            isRound,
                            JsonParseUtils.toJSON(getTrackProperties())
                        )
                    // Unregisters the previous emission's callback so callbacks do not pile up on
                    // the pager.
                    mCategoryPageCallback?.let { oldCallback ->
                        mHeaderView.findViewById<ViewPager2>(R.id.categoryViewPager)
                            ?.unregisterOnPageChangeCallback(oldCallback)
                    }
                    val categoryPageCallback =
                            object : ViewPager2.OnPageChangeCallback() {
                                // Each callback captures this emission's pageSize when it updates
                                // the indicator, and records the page for the next refresh.
                                override fun onPageSelected(position: Int) {

                                    mCurrCategoryPagerIndex = position
                                    mHeaderView.findViewById<CustomRoundLinesIndicator>(R.id.mCategoryIndicator)
                                        .onPageChanged(pageSize, position)
                                }
                            }
                    mCategoryPageCallback = categoryPageCallback
                    mHeaderView.findViewById<ViewPager2>(R.id.categoryViewPager)
                        ?.registerOnPageChangeCallback(categoryPageCallback)
                    activity?.let {
                        Glide.with(it).load(bgImg)
                            .into(mHeaderView.findViewById<ImageView>(R.id.categoryBg))
                    }
                } else {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.categoryContainer)?.visibility =
                        ConstraintLayout.GONE
                }

                // Brand
                val brandList =
                    homeConfigResp.brand?.brandList?.filter { it.subName != "brandall" && it.subName != "brandstore" }
                if (!brandList.isNullOrEmpty()) {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.brandContainer)?.visibility =
                        ConstraintLayout.VISIBLE
                    mHeadBrandAdapter.setNewData(brandList)

                    mHeaderView.findViewById<TextView>(R.id.tvBrandTitle).text =
                        homeConfigResp.brand?.brandTitle
                    mHeaderView.findViewById<TextView>(R.id.tvBrandTitleEn).text =
                        homeConfigResp.brand?.brandSubtitle

                    // Looks the entry up in the view model's current value. If there is no
                    // "brandall" entry, its text is null and goLink receives null.
                    val entryBrandItem =
                        mViewModel.mHomeConfigInfo.value?.brand?.brandList?.firstOrNull {
                            it.subName == "brandall"
                        }
                    mHeaderView.findViewById<TextView>(R.id.tvAllBrandEntry).text =
                        entryBrandItem?.name
                    mHeaderView.findViewById<TextView>(R.id.tvAllBrandEntry).setOnClickListener {
                        goLink(entryBrandItem?.linkUrl)
                    }
                    mHeaderView.findViewById<ImageView>(R.id.arrowIconBrand).setOnClickListener {
                        goLink(entryBrandItem?.linkUrl)
                    }
                } else {
                    mHeaderView.findViewById<ConstraintLayout>(R.id.brandContainer)?.visibility =
                        ConstraintLayout.GONE
                }

                // feed list title
                if (homeConfigResp.feedList != null) {
                    // The titles are changed only when the response has a feedList. Otherwise the
                    // previous text stays.
                    mHeaderView.findViewById<TextView>(R.id.tvFeedsTitle).text =
                        homeConfigResp.feedList?.feedListTitle
                    mHeaderView.findViewById<TextView>(R.id.tvFeedsTitleEn).text =
                        homeConfigResp.feedList?.feedListSubTitle
                }

                // 秒杀列表
                val flashSale = homeConfigResp.flashSale
                // The flash sale is rendered with the server time from the same response, so the
                // countdown reference matches this config.
                setFlashSaleView(flashSale, homeConfigResp.serverTimeSeconds)
            }
        }

        // isRefresh, set by the request that produced the response, decides whether the page
        // replaces the list or is appended to it.
        mViewModel.mHomeGoodsListInfo.observe(this) {
            it?.let { homeGoodsListResp ->
                if (isRefresh) {
                    // hasMore is taken only from refresh responses and then gates every later
                    // load-more.
                    hasMore = homeGoodsListResp.hasMore
                    val page = homeGoodsListResp.goodsList
                    // An empty first page hides the goods-list title block and leaves
                    // currPageNumber at 1.
                    if (page.isNullOrEmpty()) {
                        mHeaderView.findViewById<ConstraintLayout>(R.id.goodsListTop)?.visibility =
                            ConstraintLayout.GONE
                    } else {
                        mHeaderView.findViewById<ConstraintLayout>(R.id.goodsListTop)?.visibility =
                            ConstraintLayout.VISIBLE
                        currCount = page.count()
                        currPageNumber++
                    }
                    // Replaces the list. A null page clears it.
                    mListAdapter.setNewData(page?.toMutableList())
                    refreshLayout?.finishRefresh()
                } else {
                    // Any load-more response frees the next request. An empty page ends paging
                    // whatever hasMore said.
                    isLoadingMore = false
                    val page = homeGoodsListResp.goodsList
                    if (page.isNullOrEmpty()) {
                        loadMoreFinished()
                    } else {
                        // Appends the page and advances the page number, so after pages 1 and 2
                        // the next request is page 3.
                        mListAdapter.addData(page.toMutableList())

                        currPageNumber++
                        currCount += page.size
                        // 加载完成
                        refreshLayout?.finishLoadMore(500)
                    }
                }
            }
        }

        // Restarts the rotating hint whenever a new non-null hint result arrives.
        mViewModel.mSearchHint.observe(this) {
            it?.let {
                setHint()
            }
        }

    }

    /**
     * Starts the hint animation only when SearchHintManager has hints. Otherwise it shows the
     * static search text without animation.
     */
    private fun setHint() {
        val listSize = SearchHintManager.searchHintBean?.hintTextList?.size ?: 0
        if (listSize > 0) {
            mViewModel.startSearchHintAnim(object : SearchHintManager.HintListener {
                override fun onHint(hint: String?) {
                    searchView?.isNeedAnim = true
                    searchView?.searchText = hint
                    // hotWorkReportRecord maps each hint to itself, so each non-blank hint's
                    // exposure is reported only once. A blank hint stores a blank value and is
                    // reported again each time it is shown.
                    val hitText = mViewModel.hotWorkReportRecord[hint]
                    if (hitText.isNullOrBlank()) {
                        context?.let {
                            mViewModel.hotWorkReportRecord[hint ?: ""] = hint ?: ""
                            ShopGuideTrackUtil.trackSearchBoxExposure(it, hint ?: "")
                        }
                    }
                }
            })
        } else {
            searchView?.isNeedAnim = false
            searchView?.searchText = getString(R.string.search)
        }
    }

    /**
     * For each tab item, downloads the normal and selected icons into targets under
     * navBar/<tabBarName>. Nothing is downloaded while no activity is attached.
     */
    private fun downloadNavImage(navTabBar: List<NavTabBarItem>?) {
        navTabBar?.forEach { item ->
            activity?.let { ctx ->

                Glide.with(this).downloadOnly().load(item.normalIcon).into(
                    NavImageDownloadTarget(ctx, "${File.separator}navBar${File.separator}${item.tabBarName}")
                )
                Glide.with(this).downloadOnly().load(item.selectedIcon).into(
                    NavImageSelectedTarget(ctx, "${File.separator}navBar${File.separator}${item.tabBarName}")
                )
            }
        }
    }

    /**
     * A network error stops the refresh and disables load-more instead of using the base error
     * display. Other keys go to the base class. The key is matched against the enum's toString
     * text.
     */
    override fun showError(msg: String, key: String) {
        if (StateType.NETWORK_ERROR.toString() == key) {
            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableLoadMore(false)
        } else {
            super.showError(msg, key)
        }
    }

    /**
     * Re-checks the nav campaign window each time the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            checkNavBarUpdate()
        }
    }

    /**
     * Sends false (keep the nav update) only when the first cached nav entry's start and end both
     * parse as "yyyy-MM-dd HH:mm:ss", end is after start, and now lies strictly between them. For
     * a 10:00–12:00 window, 11:00 gives false, and both 12:00 and an unparsable time give true.
     */
    private fun checkNavBarUpdate() {
        var delUpdate = true
        mViewModel.getCacheNavInfo()?.first()?.let {
            val now = System.currentTimeMillis()
            val startTime = it.startTime?.let { time -> time.timeToDate("yyyy-MM-dd HH:mm:ss") }?.time
            val endTime = it.endTime?.let { time -> time.timeToDate("yyyy-MM-dd HH:mm:ss") }?.time
            if (startTime != null && endTime != null && endTime > startTime && now > startTime && now < endTime) {
                delUpdate = false
            }
        }
        EventBusUtils.notifyEvent(EventType.MAIN_BOTTOM_NAV_UPDATE, delUpdate)
    }

    /**
     * The page name reported by the base fragment for this screen.
     */
    override fun getPageName(): String {
        return "home"
    }

    /**
     * initSearch runs here rather than in initView, so its listeners are set again every time the
     * page resumes.
     */
    override fun onResume() {
        super.onResume()
        initSearch()
    }

    /**
     * Cancels the flash-sale countdown and drops the reference when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 取消秒杀倒计时
        flashSaleCountDown?.cancel()
        flashSaleCountDown = null
    }

    companion object {
        /**
         * Builds the fragment with no arguments. All of its state comes from the view model and
         * config.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
