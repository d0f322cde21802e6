/*
 * Hosts a brand store screen whose three tabs (home, category, all) are swapped by a bottom
 * navigation bar. initData first copies the intent extras into fields and the view model, fills
 * the titles, hides the home tab when there is no brand URL, then picks the starting tab by
 * selecting a navigation item. That selection runs through the navigation listener into
 * switchFragment, which adds each tab fragment once under its enum-name tag, hides the others,
 * shows the chosen one and sends tracking events. The back and search buttons ignore quick repeat
 * clicks, and search opens the search page for the current brand.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.brandstore.vm.BrandShopViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.json.JSONObject
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/lehu/brandShop")
class BrandShopActivity : BaseVMActivity<BrandShopViewModel>() {
    override fun getLayoutId() = R.layout.brand_shop_activity

    override fun getPageName() = "brand_scene"

    /**
     * The lazy fragments read brandUrl, brandID and order on first access, so initIt must have run
     * before any tab is switched; initData keeps that order.
     */
    private val brandHomeFragment by lazy { BrandHomeFragment.newInstance(brandUrl, brandID) }
    private val brandCategoryFragment by lazy { BrandCategoryFragment.newInstance() }
    private val brandAllFragment by lazy { BrandAllFragment.newInstance(brandID, order) }
    private lateinit var bottomNavView: BottomNavigationView

    // mLastIndex 表示上次打开的Index
    private var mLastIndex: Index? = null

    private var chineseBrandName: String? = null
    private var englishBrandName: String? = null
    private var brandUrl: String? = null
    private var brandID: String? = null
    private var order: String? = null
    private var type: String? = null

    // region 埋点
    override fun getTrackProperties(): JSONObject = super.getTrackProperties().apply {
        put("brand_id", brandID.emptyToNA())
    }

    // endregion

    override fun initView() {
        super.initView()
        bottomNavView = findViewById(R.id.bottom_nav_view)
        // 设置处理事件的监听器
        // 设置返回按钮点击事件
        val imgBack = findViewById<AppCompatImageView>(R.id.imgBack)
        // The last accepted click time is stored on the view itself, so a tap at 1000 ms followed
        // by one at 1500 ms gives 500, which is not above 800, and the second tap does nothing.
        imgBack.setOnClickListener {
            // 800ms 内的重复点击忽略
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgBack.getLastClickTime() > 800 || imgBack is Checkable) {
                imgBack.setLastClickTime(currentTimeMillis)
                finish()
            }
        }
        // 设置搜索按钮点击事件
        val imgSearch = findViewById<AppCompatImageView>(R.id.imgSearch)
        imgSearch.setOnClickListener {
            // 800ms 内的重复点击忽略
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgSearch.getLastClickTime() > 800 || imgSearch is Checkable) {
                imgSearch.setLastClickTime(currentTimeMillis)
                // The brand ID comes from the view model, which initIt filled from the intent
                // extras.
                Navigation.toSearchPage(
                    SourceFromConstants.SOURCE_FROM_SEARCH_BRAND_SHOP,
                    "搜索",
                    0,
                    brandID = mViewModel.brandID.value,
                    sceneId = 11
                )
                ShopGuideTrackUtil.brandSceneSearchClick(this, mViewModel.brandID.value)
            }
        }
        // 底部导航监听器
        bottomNavView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu_home -> {
                    switchFragment(Index.HOME)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.menu_category -> {
                    switchFragment(Index.CATEGORY)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.menu_all -> {
                    switchFragment(Index.ALL)
                    return@setOnNavigationItemSelectedListener true
                }
            }
            return@setOnNavigationItemSelectedListener false
        }

    }

    /**
     * Each constant's name doubles as the fragment tag, which is how switchFragment finds
     * fragments again in the fragment manager.
     */
    private enum class Index { HOME, CATEGORY, ALL }

    private fun switchFragment(fragmentTag: Index) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Reusing a fragment found by tag keeps one instance per tab across switches, so the lazy
        // getters only supply the first instance.
        var currentFragment = fragmentManager.findFragmentByTag(fragmentTag.name)
        if (currentFragment == null) {
            currentFragment = getFragment(fragmentTag)
            transaction.add(R.id.layout_content, currentFragment, fragmentTag.name)
        }
        // Tab fragments restored after recreation are hidden too, since mLastIndex starts null then.
        Index.values().filter { it != fragmentTag }.forEach { index ->
            fragmentManager.findFragmentByTag(index.name)?.let { transaction.hide(it) }
        }
        // 上次显示的fragment，默认为null
        mLastIndex?.let {
            val lastFragment = fragmentManager.findFragmentByTag(it.name)!!
            transaction.hide(lastFragment)
            ShopGuideTrackUtil.brandSceneNavigatorClick(this, getTabName(fragmentTag), mViewModel.brandID.value)
        }
        transaction.show(currentFragment).commit()
        // Page exposure is sent on every switch, including reselecting the starting tab during
        // setup.
        ShopGuideTrackUtil.brandScenePageExposure(this, getTabName(fragmentTag), mViewModel.brandID.value)
        mLastIndex = fragmentTag
    }

    private fun getFragment(index: Index): BaseFragment = when (index) {
        Index.HOME -> brandHomeFragment
        Index.CATEGORY -> brandCategoryFragment
        Index.ALL -> brandAllFragment
    }

    override fun initData() {
        initIt()
        //设置标题
        findViewById<AppCompatTextView>(R.id.tvTitle).text = chineseBrandName

        findViewById<AppCompatTextView>(R.id.tvSubTitle).text = englishBrandName

        // 首页 setup
        val homeItem = bottomNavView.menu.findItem(R.id.menu_home)
        //无地址时，隐藏home tab
        homeItem.isVisible = !brandUrl.isNullOrEmpty()
        // For example, type "1" opens the category tab and "2" opens all; any other value opens
        // all when there is no brand URL and home otherwise. Setting selectedItemId calls the
        // navigation listener, which triggers the first fragment transaction.
        when {
            type == "1" -> {
                // 类目
                bottomNavView.selectedItemId = R.id.menu_category
            }
            type == "2" -> {
                // 全部
                bottomNavView.selectedItemId = R.id.menu_all
            }

            !homeItem.isVisible -> {
                // 全部
                bottomNavView.selectedItemId = R.id.menu_all
            }
            else -> {
                // 首页
                bottomNavView.selectedItemId = R.id.menu_home
            }
        }


    }

    private fun initIt() {
        // Missing extras, or no extras bundle at all, leave every field as an empty string rather
        // than null.
        chineseBrandName = intent.extras?.getString("chineseBrandName", "") ?: ""
        englishBrandName = intent.extras?.getString("englishBrandName", "") ?: ""
        brandUrl = intent.extras?.getString("brandUrl", "") ?: ""
        brandID = intent.extras?.getString("brandID", "") ?: ""
        order = intent.extras?.getString("order", "") ?: ""
        type = intent.extras?.getString("type", "") ?: ""
        // The view model values feed the search navigation and the tracking calls, so they are set
        // before any tab is selected.
        mViewModel.brandID.value = brandID
        mViewModel.orderLiveData.value = order
    }

    override fun showError(msg: String, key: String) {

    }

    /**
     * Tracking uses the menu item titles as tab labels, so changing a title in the menu resource
     * also changes the reported tab name.
     */
    private fun getTabName(index: Index) = when (index) {
        Index.HOME -> bottomNavView.menu.findItem(R.id.menu_home).title.toString()
        Index.CATEGORY -> bottomNavView.menu.findItem(R.id.menu_category).title.toString()
        Index.ALL -> bottomNavView.menu.findItem(R.id.menu_all).title.toString()
    }

}
