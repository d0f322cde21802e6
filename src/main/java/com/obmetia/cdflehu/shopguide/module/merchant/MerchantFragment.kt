/*
 * Shows a pull-to-refresh screen with a horizontal list of hot merchants and a three-column grid
 * of all merchants, both fed by LiveData in MerchantViewModel. initView builds the refresh header,
 * the hot list and the grid. initData and onResume request data types "1" and "2", and a pull also
 * requests both. The observers push results into the adapters and then ask the exposure helpers to
 * check visible items. Exposure events are sent at most once per position, tracked in trackRecord,
 * which only a pull-to-refresh clears.
 */
package com.obmetia.cdflehu.shopguide.module.merchant

import android.view.View

import androidx.lifecycle.observe
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.base.widget.refresh.LHRefreshLottieHeader
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantHotListAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.adapter.MerchantListAdapter
import com.obmetia.cdflehu.shopguide.module.merchant.vm.MerchantViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import kotlinx.android.synthetic.main.merchant_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 免税店铺：顶部热门店铺横向列表，下方全部店铺网格列表
 */
class MerchantFragment : BaseVMFragment<MerchantViewModel>() {

    companion object {
        fun newInstance(): MerchantFragment {
            return MerchantFragment()
        }
    }

    /**
     * The observers call these through ?., so while a helper is null its exposure check is simply
     * skipped.
     */
    private var mAllExpHelper: RecyclerViewExposeHelper? = null
    private var mHotExpHelper: RecyclerViewExposeHelper? = null

    /**
     * Both are assigned during initView; an observer firing before that would throw
     * UninitializedPropertyAccessException on setNewData.
     */
    private lateinit var mHotListAdapter: MerchantHotListAdapter
    private lateinit var mListAdapter: MerchantListAdapter

    private val layoutId: Int = R.layout.merchant_fragment
    override fun getLayoutId(): Int = layoutId

    //记录打点事件是否上报过
    val trackRecord: MutableMap<String, Boolean> = LinkedHashMap()

    override fun getPageName(): String {
        return "store"
    }

    private fun initRefreshLayout() {
        refreshLayout?.setRefreshHeader(LHRefreshLottieHeader(activity))
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新 清除打点缓存
                trackRecord.clear()

                // Clearing trackRecord just above means every item seen after this reload can send
                // its exposure event again.
                mViewModel.getTaxFreeData("1", true)
                mViewModel.getTaxFreeData("2", true)
            }
        })
    }

    override fun initView() {
        super.initView()

        // The previous screen URL known to Sensors Data becomes the referring page name.
        mReferPageName = SensorsDataAPI.sharedInstance().lastScreenUrl
        initRefreshLayout()
        initHeaderView()
        initRecycleView()
    }

    private fun initRecycleView() {
        mListAdapter = MerchantListAdapter(null)
        rcyAllList.adapter = mListAdapter
        // Three columns, so positions 0 to 2 form the first row and 3 to 5 the second.
        rcyAllList.layoutManager = GridLayoutManager(context, 3)

        // Position indexes the section list and the merchant is its t; a missing entry or a null t
        // leaves merchant null, so neither navigation nor the click event happens.
        mListAdapter.setOnItemClickListener { adapter, view, position ->
            val merchant =
                mViewModel.mAllMerchantSectionEntity.value?.get(position)?.t

            val detailUrl = merchant?.detailUrl
            // Navigation needs a non-blank detailUrl and gets the whole merchant as JSON; the
            // click event below is still sent when the URL is blank.
            if (!detailUrl.isNullOrBlank()){
                Navigation.toMerchantDetailPage(JsonParseUtils.toJSON(merchant))
            }

            merchant?.name?.let {
                CLog.e("点击", "一排三小坑_$it")

                ShopGuideTrackUtil.trackMerchantClick(this@MerchantFragment, it, "一排三小坑")
            }

        }

        mAllExpHelper = RecyclerViewExposeHelper(scrollView, rcyAllList, object : OnExposeListener {
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (needExposePoint) {
                    //埋点之前 检查是否上报过
                    val trackKey = "DutyFreeStoreExposure_$position"
                    // Keys look like "DutyFreeStoreExposure_4"; once true, that grid position
                    // stays silent until onRefresh clears the map.
                    val recordTrack = trackRecord[trackKey]
                    if (recordTrack == true) {
                        return
                    }

                    // The name comes from mAllList rather than the section list, and the key is
                    // recorded only when a name exists, so a nameless merchant is checked again on
                    // later passes.
                    mViewModel.mAllList.value?.merchantList?.get(position)?.name?.let {
                        CLog.e("All真曝光", trackKey)
                        //记一下打点
                        trackRecord[trackKey] = true

                        ShopGuideTrackUtil.trackMerchantExpose(
                            this@MerchantFragment,
                            "DutyFreeStoreExposure",
                            it
                        )
                    }
                }

            }
        })
    }

    private fun initHeaderView() {
        mHotListAdapter = MerchantHotListAdapter(null)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rcyHotList.layoutManager = layoutManager
        rcyHotList.adapter = mHotListAdapter

        var apolloConfig = ApolloConfigUtils.getApolloConfig(context)
        apolloConfig?.apply {
            // The config text is split on "|": for "A|B" the title is A and the English title B is
            // shown; for "A" the English title is hidden; a null text leaves both views untouched.
            var texts = cdfShopText1?.split("|")
            if (texts?.size?:0>0){

                tvTitle.text = texts?.getOrNull(0)?:""

                if (texts?.size?:0>1){
                    tvTitleEn.text = texts?.getOrNull(1)?:""
                    tvTitleEn.visibility = View.VISIBLE
                }
                else{
                    tvTitleEn.visibility = View.GONE
                }
            }

        }

        // getOrNull on the adapter's own data means a position outside the list yields no
        // navigation and no event.
        mHotListAdapter.setOnItemClickListener { adapter, view, position ->
            val merchant = mHotListAdapter.data.getOrNull(position)

            val detailUrl = merchant?.detailUrl
            if (!detailUrl.isNullOrBlank()){
                Navigation.toMerchantDetailPage(JsonParseUtils.toJSON(merchant))
            }

            merchant?.name?.let {
                CLog.e("点击", "一排一大坑_$it")

                ShopGuideTrackUtil.trackMerchantClick(this@MerchantFragment, it, "一排一大坑")
            }
        }

        // Unlike the grid helper, this one watches only the horizontal list, with keys prefixed
        // "TopDutyFreeStoreExposure_".
        mHotExpHelper = RecyclerViewExposeHelper(rcyHotList, object : OnExposeListener {
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (!needExposePoint) {
                    return
                }
                //埋点之前 检查是否上报过
                val trackKey = "TopDutyFreeStoreExposure_$position"
                val recordTrack = trackRecord[trackKey]
                if (recordTrack == true) {
                    return
                }

                mViewModel.mHotList.value?.merchantList?.getOrNull(position)?.name?.let {
                    CLog.e("Hot真曝光", trackKey)
                    //记一下打点
                    trackRecord[trackKey] = true
                    ShopGuideTrackUtil.trackMerchantExpose(
                        this@MerchantFragment,
                        "TopDutyFreeStoreExposure",
                        it
                    )
                }

            }
        })
    }

    override fun initData() {
        try {
            // Runs on the main thread inside viewModelScope; the try only covers starting the
            // coroutine, not exceptions thrown inside it.
            mViewModel.viewModelScope.launch(Dispatchers.Main) {
                scrollView?.scrollTo(0, 0)

                // Plays the header animation without calling onRefresh, so trackRecord is not
                // cleared here.
                refreshLayout?.autoRefreshAnimationOnly()

                // Data is requested only after one second, while the animation is already showing.
                delay(1000)

                mViewModel.getTaxFreeData("1", false)

                mViewModel.getTaxFreeData("2", false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initDataObserver() {
        // Every emission ends the refresh and turns load-more off, even when it carries no
        // merchants.
        mViewModel.mHotList.observe(this) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishRefreshWithNoMoreData()
            refreshLayout?.setEnableLoadMore(false)

            it?.merchantList?.let {
                // An empty list keeps the hot items already shown instead of clearing them, but
                // the exposure check below still runs.
                if (true == it?.isNotEmpty()) {
                    mHotListAdapter.setNewData(it)
                }

                mHotExpHelper?.handleCurrentVisibleItems(true)
            }
        }

        mViewModel.mAllMerchantSectionEntity.observe(this) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishRefreshWithNoMoreData()
            refreshLayout?.setEnableLoadMore(false)
            // Unlike the hot list, the grid is replaced with whatever arrives, even an empty or
            // null list.
            mListAdapter.setNewData(it)
            mAllExpHelper?.handleCurrentVisibleItems(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both lists reload on every resume without clearing trackRecord, so positions already
        // reported stay silent.
        mViewModel.getTaxFreeData("1", false)
        mViewModel.getTaxFreeData("2", false)
    }
}
