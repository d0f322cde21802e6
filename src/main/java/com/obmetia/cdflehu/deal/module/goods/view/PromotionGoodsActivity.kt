/*
 * Shows a paged list of goods tied to a promotion, with keyword search, sort, a "new" toggle and
 * filters. initData reads the intent extras and fires the first page request; each later action
 * updates the query fields and calls request. request asks the view model for one page, and the
 * observer set in bindData either replaces or appends items, then decides whether more pages
 * remain. pageNumber and totalPage are the shared state between request, the observer and
 * checkNoMoreData. initView must run first so the empty and footer views exist before any result
 * arrives.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.SearchSortView
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieFooter
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftAdapter
import com.obmetia.cdflehu.deal.module.goods.adapter.CouponGiftSectionEntity
import com.obmetia.cdflehu.deal.module.goods.adapter.OnPromotionListener
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.vm.PromotionViewModel
import com.obmetia.cdflehu.debugtool.widget.ball.utils.ScreenUtils
import kotlinx.android.synthetic.main.coupon_promotion_goods_dialog_view_new.*
import org.json.JSONObject
import kotlin.math.ceil
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/promotion")
class PromotionGoodsActivity : BaseVMActivity<PromotionViewModel>() {
    override fun getLayoutId(): Int = R.layout.coupon_promotion_goods_dialog_view_new

    /**
     * Holds the listener for callers that set it; the class never invokes it.
     */
    var listener: OnBackListener? = null
    var goodsId: String? = null
    var activityID: String? = null
    var saleType: String? = null
    var mEmptyView: View? = null
    private var mExpHelper: RecyclerViewExposeHelper? = null
    /**
     * Inflated in initRefreshLayout; checkNoMoreData reads it, so a result must not arrive before
     * initView has run.
     */
    private lateinit var mFooterView: View
    val adapter = CouponGiftAdapter(null, true)
    private var totalPage = 0
    /**
     * One-based number of the next page to request; it advances after each result and resets to 1
     * on reload.
     */
    private var pageNumber = 1
    var keys = ""
    var isNew = false
    /**
     * Sort code sent with each request, set by setOrder; starts at 1, matching the SALES sort
     * chosen in initData.
     */
    private var currentOrder = 1
    @JvmField
    var isShowEmpty = false
    /**
     * Ids already reported as exposed, so each one is tracked only once per activity instance.
     */
    var reportList: MutableList<Long> = mutableListOf()
    private var couponTitle: String? = null

    private fun bindData() {
        // Hides every loading overlay first, so any result, even an empty one, ends the spinner
        // state.
        mViewModel.mPromotionGoods.observe(this) { data ->
            loadingView.visibility = View.GONE
            searchLoadingView.visibility = View.GONE
            holdOnTv.visibility = View.GONE
            emptyView.visibility = View.GONE
            refreshLayout?.finishLoadMore()
            // Page count rounded up; for example, 45 goods with a page size of 20 gives ceil(2.25)
            // = 3 pages, and 0 goods gives 0.
            totalPage = ceil(data.totalCount / 1.0 / mViewModel.pageSize).toInt()
            if ((data.goodsList?.size ?: 0) > 0) {
                // Drops the empty-state header that emptyResult may have added on an earlier
                // query.
                adapter.removeHeaderView(mEmptyView)
                val list = data.goodsList?.map {
                                // The name joins the Chinese brand, English brand and goods name
                                // with spaces; buyPrice is shown unless blank, then price.
                                GiftItem(
                                    1,
                                    it.goodsID,
                                    it.chineseBrandName + " " + it.englishBrandName + " " + it.goodsName,
                                    it.goodsSubName,
                                    it.picList?.getOrNull(0) ?: "",
                                    if (it.buyPrice.isNullOrBlank())
                                        it.price else it.buyPrice,
                                    1,
                                    1,
                                    false,
                                    false,
                                    false,
                                    it.stock,
                                    it.onSale,
                                    it.leFoxID,
                                    brandCode = it.brandCode,
                                    merchantCouponList = it.merchantCouponList
                                )
                            }?.map { CouponGiftSectionEntity(it) }.orEmpty()
                // Page 1 replaces the adapter data, so a reload after a sort or search never keeps
                // old rows; later pages append.
                if(pageNumber==1){
                    adapter.setNewData(list)
                }else{
                    adapter.addData(list)
                }
                pageNumber++
                checkNoMoreData()
            } else {
                // An empty page still counts as a step forward when pages are known and the list
                // already holds data, or when this is not the last page; only otherwise is the
                // empty state shown.
                if (totalPage > 0 && (pageNumber != totalPage || adapter.data.size > 0)) {
                    pageNumber++
                    checkNoMoreData()
                } else {
                    emptyResult()
                }
            }
        }
    }

    /**
     * Shows the empty state by clearing the data, adding mEmptyView as a header once, removing the
     * "no more" footer and ending loading.
     */
    private fun emptyResult() {
        mEmptyView?.findViewById<TextView>(R.id.tvEmpty)?.text = resources.getString(R.string.search_empty_tips)
        adapter.setNewData(null)
        // The header count check keeps repeated empty results from stacking several empty views.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(mEmptyView)
        }
        adapter.removeAllFooterView()
        rcyGiftList.scrollToPosition(0)
        refreshLayout?.finishRefreshWithNoMoreData()
    }

    /**
     * A reload resets paging and re-enables load-more, which checkNoMoreData may have turned off
     * for the previous query; the request is skipped when goodsId is null.
     */
    fun request(isReload: Boolean) {
        if (isReload) {
            pageNumber = 1
            refreshLayout?.finishLoadMore()
            refreshLayout?.setEnableLoadMore(true)
            refreshLayout?.setNoMoreData(false)
        }
        goodsId?.let {
            mViewModel.getPromotionGoodsData(
                it, activityID.orEmpty(), pageNumber, saleType, currentOrder, keys,
                isNew
            )
        }
    }

    /**
     * For example, with totalPage 3, loading page 3 moves pageNumber to 4, so load-more is turned
     * off and the footer is added; on earlier pages the footer is removed.
     */
    private fun checkNoMoreData(){
        if (pageNumber > totalPage) { //无更多页数
            // 关闭加载更多功能避免一直上拉请求加载更多
            refreshLayout?.setEnableLoadMore(false)
            // Adds the footer only when none is attached, so it is not duplicated across pages.
            if (adapter.footerLayoutCount <= 0)
                adapter.addFooterView(mFooterView)

            refreshLayout?.finishRefreshWithNoMoreData()
        } else {
            adapter.removeFooterView(mFooterView)
        }
    }

    override fun initView() {
        super.initView()
        // Order matters: initRefreshLayout builds the views and adapter that the observer in
        // bindData uses.
        initTitleView()
        initRefreshLayout()
        bindData()
    }

    private fun initTitleView(){
        titleView.findViewById<View>(R.id.imgBack).singleClick {
            finish()
        }
        titleView.findViewById<TextView>(R.id.tvCenter).visibility = View.VISIBLE
    }

    private fun initRefreshLayout() {
        val context = this
        // The view is inflated without a parent, so it gets explicit full screen width and
        // wrap-content layout params before use as a header.
        mEmptyView = LayoutInflater.from(context).inflate(com.obmetia.cdflehu.base.R.layout.search_empty_view, null, false)
        mEmptyView!!.layoutParams = RecyclerView.LayoutParams(ScreenUtils.getAppScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_promotion_goods_footer_loading_finished, null)
        refreshLayout?.setRefreshFooter(LHRefreshLottieFooter(context))
        // Loading more starts when the list nears the end; each load-more calls request(false),
        // which asks for the current pageNumber.
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setEnableLoadMore(true)
        // 关闭下拉刷新功能，避免上拉下拉冲突
        refreshLayout?.setEnableRefresh(false)
        // 是否在刷新的时候禁止列表的操作
        refreshLayout?.setDisableContentWhenRefresh(false)
        // 是否在加载的时候禁止列表的操作
        refreshLayout?.setDisableContentWhenLoading(false)
        refreshLayout?.setOnLoadMoreListener {
            //上拉加载回调
            request(false)
        }
        rcyGiftList?.adapter = adapter
        rcyGiftList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        adapter.listener = object : OnPromotionListener {
            // The pageNumber parameter comes from the adapter and hides the field of the same
            // name; its value plus one is reported.
            override fun onGoodsClick(leFoxID: String?, brandCode: String?, pageNumber: Int) {
                DealTrack.trackActivityCommodityClick(
                    activity = this@PromotionGoodsActivity,
                    activityId = mViewModel.lastReq?.goodsActivityId,
                    position_number = pageNumber + 1,
                    brand_id = brandCode,
                    sku_id = leFoxID
                )
            }
        }
        mExpHelper = RecyclerViewExposeHelper(rcyGiftList, object : OnExposeListener {
            override fun onItemExpose(view: View,
                                      position: Int,
                                      logicVisible: Boolean,
                                      needExposePoint: Boolean) {
                // Only exposures the helper marks as countable are tracked; the position is sent
                // one-based.
                if (needExposePoint) {
                    // 发送曝光点，每个商品只上报一次
                    val item = adapter.data[position]?.t
                    item?.leFoxID?.let {
                        if (!reportList.contains(it)) {
                            reportList.add(it)
                            DealTrack.trackActivityCommodityExposure(this@PromotionGoodsActivity,
                                mViewModel.lastReq?.goodsActivityId, position + 1, item.brandCode, it.toString())
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        // orEmpty turns a missing extra into an empty string, so goodsId is non-null from here on.
        goodsId = intent.extras?.getString("goodsID").orEmpty()
        couponTitle = intent.extras?.getString("title")
        saleType = intent.extras?.getString("saleType")
        activityID = intent.extras?.getString("activityId")
        if (goodsId != null) {
            // Shows the loading overlay until the first result reaches the observer.
            searchLoadingView.visibility = View.VISIBLE
            holdOnTv.visibility = View.VISIBLE

            goodsId?.let {
                mViewModel.getPromotionGoodsData(
                    it, activityID.orEmpty(), pageNumber, saleType, currentOrder,
                    keys, isNew
                )
            }
        }
        titleView.findViewById<TextView>(R.id.tvCenter).text = couponTitle
        // The sort bar starts on sales order, and its filter button depends on the remote config
        // flag equal to 1.
        sortView.hideSortSynthesize = true
        sortView.currentType = SearchSortView.SortType.SALES
        sortView.showFilterView = ApolloConfigUtils.getApolloConfig(this)?.filterSwitchV2 == 1
        sortView.refreshSortType(sortView.currentType)
        sortView.listener = object : SearchSortView.SortClickListener {
            // Toggling "new" stores the flag and reloads from page 1.
            override fun onNewClick(new: Boolean) {
                loadingView.visibility = View.VISIBLE
                isNew = new
                request(true)
            }

            override fun onSortClick(sortType: SearchSortView.SortType) {
                setOrder(sortType)
                loadingView.visibility = View.VISIBLE
                request(true)
            }

            override fun onPromotionClick(activityId: String, activityName: String?) {

            }

            override fun onPromotionShow(activityId: String) {

            }

            override fun toScreenPage() {
                // Passes the last request, as JSON, to the filter screen; its answer comes back
                // through onMessageEventReceived.
                Navigation.toSearchScreenPage(JsonParseUtils.toJSON(mViewModel.lastReq), mReferPageName)
            }
        }
        searchEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?,
                start: Int,
                count: Int,
                after: Int) {

            }

            override fun onTextChanged(s: CharSequence?,
                start: Int,
                before: Int,
                count: Int) {
                // The clear button is shown only while the box has text.
                if ((s?.length ?: 0) > 0) {
                    imgClear.visibility = View.VISIBLE
                } else {
                    imgClear.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Clearing drops the keyword and reloads page 1; isShowEmpty keeps the overlay up through
        // the keyboard hide that follows.
        imgClear.singleClick {
            imgClear.visibility = View.GONE
            searchEdt.setText("")
            keys = ""
            searchLoadingView.visibility = View.VISIBLE
            holdOnTv.visibility = View.VISIBLE
            emptyView.visibility = View.VISIBLE
            isShowEmpty = true
            SoftInputUtil.hideSoftInput(this, searchEdt)
            rcyGiftList.scrollToPosition(0)
            request(true)
        }
        searchEdt.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Any of these IME actions runs the search; other actions return false, so the
                // keyboard handles them.
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_DONE -> {
                    keys = searchEdt.text.toString()
                    searchLoadingView.visibility = View.VISIBLE
                    holdOnTv.visibility = View.VISIBLE
                    isShowEmpty = true
                    SoftInputUtil.hideSoftInput(this, searchEdt)
                    rcyGiftList.scrollToPosition(0)
                    // A new keyword search resets the "new" toggle and syncs the sort bar to
                    // match.
                    isNew = false
                    sortView.isNew = isNew
                    request(true)
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        SoftInputUtil.addOnSoftKeyBoardVisibleListener(this, object : SoftInputUtil.OnSoftKeyBoardVisibleListener {
            override fun onSoftKeyBoardVisible(visible: Boolean, softKeyboardHeight: Int) {
                // The overlay appears while the keyboard is up; on hide it is removed, unless a
                // search or clear just set isShowEmpty, which is consumed once.
                if (visible) emptyView.visibility = View.VISIBLE
                else {
                    if (isShowEmpty) {
                        isShowEmpty = false
                    } else {
                        emptyView.visibility = View.GONE
                    }
                }
            }
        })
        // An empty click handler makes the overlay take taps, so the list under it does not get
        // them.
        emptyView.singleClick { }
    }

    fun setOrder(sortType: SearchSortView.SortType){
        // Maps the sort choice to the request code: sales 1, price descending 2, price ascending
        // 3, and any other type 1.
        currentOrder = when(sortType) {
            SearchSortView.SortType.SALES -> 1
            SearchSortView.SortType.PRICE_DESC -> 2
            SearchSortView.SortType.PRICE_ASC -> 3
            else -> 1
        }
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        when(event.eventType){
            // Only a filter result with data is used; it is parsed into the view model's filter,
            // the sort bar marker is updated, and page 1 is reloaded.
            EventType.FILTER_COMPLETE -> {
                if(event.data!=null){
                    mViewModel.filter = JsonParseUtils.parseObject(event.data, SearchFilter::class.java)
                    checkScreenIsSelected()
                    loadingView.visibility = View.VISIBLE
                    request(true)
                }
            }
            else -> {}
        }
    }

    /**
     * Marks the filter as selected when either price bound is non-blank or any brand, category or
     * merchant list is non-empty; a null filter leaves it unselected.
     */
    private fun checkScreenIsSelected() {
        var isSelect = false
        mViewModel.filter?.let {
            if (!mViewModel.filter?.startPrice.isNullOrBlank() ||
                !mViewModel.filter?.endPrice.isNullOrBlank() ||
                !mViewModel.filter?.brandList.isNullOrEmpty() ||
                !mViewModel.filter?.categoryList.isNullOrEmpty() ||
                !mViewModel.filter?.merchantList.isNullOrEmpty()){
                isSelect = true
            }
        }
        sortView.screenIsSelected = isSelect
    }

    /**
     * 上报数据：附加 activity_id
     */
    override fun getTrackProperties(): JSONObject {
        val jsonObject = super.getTrackProperties()
        // Sent as a one-element list rather than a single string.
        jsonObject.put("activity_id", arrayListOf<String>().apply{
            add(activityID.emptyToNA())
        })
        return jsonObject
    }

    override fun getPageName(): String = "activity_product"
}
