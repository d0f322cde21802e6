/*
 * Shows the brand pavilion as a vertical list. initData asks the view model for brand stores, and
 * each emission of brandStoreList fills BrandStoreAdapter. Tapping a row opens its url as an H5
 * page and tracks the click. RecyclerViewExposeHelper reports visible rows so that each position's
 * exposure is tracked once. Each emitted list also preloads the first store's url into an
 * off-screen AppWebView, which onDestroy tears down.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.ui.jsbridge.AppWebView
import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.brandstore.adapter.BrandStoreAdapter
import com.obmetia.cdflehu.shopguide.module.brandstore.vm.BrandStoreViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.brand_store_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 品牌馆
 * */
@Route(path = "/lehu/brandstore")
class BrandStoreActivity : BaseVMActivity<BrandStoreViewModel>() {
    override fun getLayoutId() = R.layout.brand_store_activity

    /**
     * Assigned in initRecycleView, and the brandStoreList observer calls setNewData on it. It must
     * be set before the first emission, or the lateinit access throws.
     */
    lateinit var adapter: BrandStoreAdapter

    override fun initView() {
        super.initView()
        initStateBar()
        initRecycleView()
        imgBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Created on every non-null list emission to load the first store page ahead of time, and
     * released in onDestroy.
     */
    private var mCacheAppWebView: AppWebView? = null

    fun initStateBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true) //解决状态栏和布局重叠问题
            .statusBarColor(R.color.color_000000)
            .navigationBarColor(R.color.color_000000)
            .statusBarDarkFont(false)
            .init()

    }

    private var mExpHelper: RecyclerViewExposeHelper? = null
    /**
     * Holds exposure keys already reported, such as "BrandPavilionExposure3". Nothing in this
     * class removes entries, so a position is tracked at most once per activity instance, even
     * after new data arrives.
     */
    val trackRecord = mutableMapOf<String, Boolean>()
    private fun initRecycleView() {
        adapter = BrandStoreAdapter(null)
        rcyBrandStore.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcyBrandStore.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = mViewModel.brandStoreList.value?.get(position)
            // Navigation happens only for a non-blank url, while the title click below is tracked
            // either way. item is null while the list has not been loaded.
            if (!item?.url.isNullOrBlank()) {
                Navigation.toH5(
                    item!!.url + "&source=" + getPageName() + "&accessToken=" + UserManager.accessToken,
                    false,
                    "品牌馆"
                )
            }
            item?.title?.let {
                CLog.e("点击item", it)
                ShopGuideTrackUtil.trackBrandStoreClick(this, it)
            }
        }
        mExpHelper =
            RecyclerViewExposeHelper(rcyBrandStore, object : OnExposeListener {
                override fun onItemExpose(
                    view: View,
                    position: Int,
                    logicVisible: Boolean,
                    needExposePoint: Boolean
                ) {
                    if (!needExposePoint) return
                    val key = "BrandPavilionExposure$position"
                    // Exposure positions are one ahead of list indices: position 0 is never
                    // tracked, and position 3 reads list item 2. The key is stored only when a
                    // title exists, so a row without a title is checked again on later exposures.
                    if (position > 0 && trackRecord[key] != true) {
                        val item = mViewModel.brandStoreList.value?.get(position - 1)
                        item?.title?.let {
                            trackRecord[key] = true
                            CLog.e("曝光item", "$key $it")
                            ShopGuideTrackUtil.trackBrandStoreExpose(this@BrandStoreActivity, it)
                        }
                    }
                }
            })
    }

    override fun initData() {
        super.initData()
        mViewModel.getBrandStore()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.brandStoreList.observe(this) { list ->
            list?.let {
                adapter.setNewData(list)
                // Asks the helper to check the rows on screen right after the new data is bound.
                mExpHelper?.handleCurrentVisibleItems(true)
                mCacheAppWebView = AppWebView(this)
                // 预加载第一个品牌馆页面
                list.firstNotNullOfOrNull {
                    mCacheAppWebView?.loadUrl(it.url)
                }

            }
        }
    }

    /**
     * Also sent as the source parameter on H5 links opened from this page.
     */
    override fun getPageName(): String =
        "brand_gather"

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false) //解决状态栏和布局重叠问题
            .statusBarColor(R.color.transparent)
            .navigationBarColor(R.color.transparent)
            .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
            .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCacheAppWebView?.let {
            // Stops loading and blanks the page before destroy, so the cached web view is released
            // together with the activity.
            it.stopLoading()
            it.loadUrl("about:blank")
            it.destroy()
        }
    }
}
