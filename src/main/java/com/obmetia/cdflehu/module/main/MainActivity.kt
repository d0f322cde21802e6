/*
 * Runs the app's main screen: a four-tab bottom navigation bar whose fragments are created on
 * first use, cached, and swapped by hiding and showing them in one FragmentManager transaction per
 * switch. initView registers observers, shows the home tab, builds the menu and then handles the
 * deep link, ad-detail and open-ad extras of the launching intent, while initData fires the view
 * model requests for version, server UUID, account and configuration. Event bus messages later
 * re-trigger account sharing, nav restyling and time config loads. Back returns to the home tab
 * first, then needs a second press within two seconds to finish. onDestroy cancels the ad
 * prefetch, the timer and pending downloads.
 */
package com.obmetia.cdflehu.module.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.R
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.AppConstant
import com.obmetia.cdflehu.base.common.AppUpDataManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.ui.webview.OdysManager
import com.obmetia.cdflehu.base.util.AppInfoUtil
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.FileUtils
import com.obmetia.cdflehu.base.util.PictureDirectoryUtil
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.UIUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.common.AddCartHistoryManager
import com.obmetia.cdflehu.deal.module.cart.CartFragment
import com.obmetia.cdflehu.module.jump.bean.DeepLinkNode
import com.obmetia.cdflehu.module.main.vm.MainViewModel
import com.obmetia.cdflehu.module.splash.MemoryCallBack
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import com.obmetia.cdflehu.network.report.ReportViewModel
import com.obmetia.cdflehu.network.viewstate.StateType
import com.obmetia.cdflehu.shopguide.module.home.HomeFragment
import com.obmetia.cdflehu.shopguide.module.merchant.MerchantFragment
import com.obmetia.cdflehu.user.module.user.UserFragment
import com.obmetia.cdflehu.utils.AppTrackUtil
import com.danikula.videocache.HttpProxyCacheServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED
import com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.request.RequestCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import java.io.File
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Routed as "/app/home"; the current tab's fragment supplies the page name this activity reports.
 */
@SensorsDataIgnoreTrackAppViewScreen
@Route(path = "/app/home")
class MainActivity : BaseVMActivity<MainViewModel>() {

    /**
     * 记录上次点击返回键的时间
     */
    private var mLastClickTime: Long = 0

    /**
     * Re-read from the FragmentManager by tag on every switch, so these only reflect the most
     * recent switchFragment call.
     */
    private var mCurrFragment: BaseFragment? = null
    private var mLastFragment: BaseFragment? = null
    private lateinit var bottomNavView: BottomNavigationView
    /**
     * -1 means no tab shown yet; tag "-1" matches no fragment, so the first switch hides nothing
     * and takes the add path.
     */
    private var mLastIndex = -1
    /**
     * Keyed by nav index; getFragment fills each slot once, so a tab keeps the same instance for
     * the activity's lifetime.
     */
    private val mFragmentSparseArray: SparseArray<BaseFragment> = SparseArray()
    override fun getLayoutId(): Int = R.layout.main_activity
    /**
     * Lazy, so ViewModelProvider runs on first use in initView rather than at construction.
     */
    private val mReportViewModel: ReportViewModel by lazy { ViewModelProvider(this).get(ReportViewModel::class.java) }
    private var pageName: String? = null
    /**
     * Set only for a video open ad; stopDownload cancels the request and shuts the proxy down.
     */
    private var proxyCacheServer: HttpProxyCacheServer? = null
    private var requestCall: RequestCall? = null
    private var downloadUrl: RequestCall? = null
    /**
     * Holds the pending member-code retry so a new attempt can cancel the old one and onDestroy
     * can stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Observers are registered before any request starts so no result is missed; the home fragment
     * is shown before the intent's deep link or ad URL is opened, leaving it underneath the pushed
     * page.
     */
    override fun initView() {
        initDataObserver()
        bottomNavView = findViewById(R.id.bottom_nav_view)
        switchFragment(AppConstant.NAV_HOME, true)
        initBottomNav()
        initIntent(intent)
        initToAdDetail()
        initOpenAd()

        // 预加载webview相关
        OdysManager.init(BaseAppUtils.getApp())
        OdysManager.preCreate(1)
        // 更新推送状态

        updatePushStatus()
        mReportViewModel.reportLog()

        // root 状态检测
        initRootCheck()
    }

    /**
     * The server UUID is requested only when none is stored, because the stored value defaults to
     * an empty string; account and share calls need a logged-in user.
     */
    override fun initData() {
        super.initData()
        mViewModel.version()
        val appUUID = KVUtils.getData(
            "app_server_uuid", "", "lehu_sharedpreferences_home"
        ) as String
        if (appUUID.isEmpty()) {
            mViewModel.getServerUUID()
        }
        if (UserManager.isLogin) {
            mViewModel.getAccountInfo()
            mViewModel.shareAction()
        }
        getApolloConfig()
        mViewModel.getTimeConfigList()
    }

    /**
     * Public and reused by onNewIntent, so deep links work both on launch and when the activity is
     * brought back.
     */
    fun initIntent(intent: Intent?) {
        val deepLinkNode = intent?.getParcelableExtra<DeepLinkNode>("deepLinkNode")
        initDeepLink(deepLinkNode)
    }

    private fun initDeepLink(deepLinkNode: DeepLinkNode?) {
        deepLinkNode?.run {
            this.uriString?.let {
                val uri = Uri.parse(it)
                val source_from = uri.getQueryParameter("source_from") ?: "N/A"
                val dl = it + (if (it.indexOf("?") != -1) "&" else "?") + "index_source_from=" + source_from
                Navigation.to(this@MainActivity, dl)
            }
        }
    }

    /**
     * Sends a push setting to the server only for a logged-in user and only when the system
     * notification switch differs from the stored status, so an unchanged state costs no request.
     */
    private fun updatePushStatus() {
        //更新推送内存
        if (UserManager.isLogin){
            val isPush = AppInfoUtil.checkPushSwitchStatus(this@MainActivity)
            val spStatus = UserManager.getSystemSwitchStatus()
            if (isPush != spStatus) {
                mViewModel.pushSetting(arrayListOf(SwitchDetail("system", isPush)))
            }
        }

    }


    /**
     * true, or a missing navBar cache folder, restores labeled text-only tabs; otherwise cached
     * images replace the labels, and the icon tint is cleared so the images keep their own colors.
     */
    private fun updateBottomNav(isNormalStyle: Boolean = true) {
        val tmpPath =
            "${PictureDirectoryUtil.APP_IMAGE_CACHE_DIR}${File.separator}navBar"
        val navBarExist = FileUtils.fileIsExists(tmpPath)

        // getItem takes a menu position; this works because initBottomNav adds the items with
        // these same constants as their order.
        val homeMenuItem: MenuItem = bottomNavView.menu.getItem(AppConstant.NAV_HOME)
        val tabGoodsMenuItem: MenuItem = bottomNavView.menu.getItem(AppConstant.NAV_TAX_FREE_SHOP)
        val cartMenuItem: MenuItem = bottomNavView.menu.getItem(AppConstant.NAV_CART)
        val userMenuItem: MenuItem = bottomNavView.menu.getItem(AppConstant.NAV_ME)

        if (isNormalStyle || !navBarExist) {
            bottomNavView.labelVisibilityMode = LABEL_VISIBILITY_LABELED
            homeMenuItem.setIcon(null)
            tabGoodsMenuItem.setIcon(null)
            cartMenuItem.setIcon(null)
            userMenuItem.setIcon(null)
        } else {
            homeMenuItem.setIcon(loadNavFromCache("1"))
            tabGoodsMenuItem.setIcon(loadNavFromCache("2"))
            cartMenuItem.setIcon(loadNavFromCache("3"))
            userMenuItem.setIcon(loadNavFromCache("4"))
            bottomNavView.itemIconTintList = null
            bottomNavView.labelVisibilityMode = LABEL_VISIBILITY_UNLABELED
        }

    }


    /**
     * Builds a checked/unchecked drawable from navBar/<tabBarName>/selected and
     * navBar/<tabBarName>/normal. createFromPath returns null for a missing or undecodable file,
     * so that state shows no image.
     */
    private fun loadNavFromCache(tabBarName: String): StateListDrawable {
        val normalPath =
            "${PictureDirectoryUtil.APP_IMAGE_CACHE_DIR}${File.separator}navBar${File.separator}$tabBarName${File.separator}normal"
        val activePath =
            "${PictureDirectoryUtil.APP_IMAGE_CACHE_DIR}${File.separator}navBar${File.separator}$tabBarName${File.separator}selected"

        val normalDrawable: Drawable? = Drawable.createFromPath(normalPath)
        val activeDrawable: Drawable? = Drawable.createFromPath(activePath)
        val drawable = StateListDrawable()
        // StateListDrawable uses the first matching state, so the checked state must be added
        // before the unchecked one.
        drawable.addState(intArrayOf(android.R.attr.state_checked), activeDrawable)
        drawable.addState(intArrayOf(-android.R.attr.state_checked), normalDrawable)
        return drawable
    }


    /**
     * Uses a fixed 52dp height when UIUtils.getNavBarHeight() returns 0. The items are added with
     * NAV_* constants as their order, which lets the rest of the class treat those constants as
     * menu positions.
     */
    private fun initBottomNav() {

        if (UIUtils.getNavBarHeight() == 0) {
            bottomNavView.layoutParams.apply {
                this.height = 52.getDp()
                bottomNavView.layoutParams = this
            }
        }
        bottomNavView.labelVisibilityMode = LABEL_VISIBILITY_LABELED
        bottomNavView.menu.add(0, R.id.main_nav_bar_home, AppConstant.NAV_HOME,
            ResourceUtils.getString(R.string.main_menu_home)
        )
        bottomNavView.menu.add(0, R.id.main_nav_bar_tax, AppConstant.NAV_TAX_FREE_SHOP,
            ResourceUtils.getString(R.string.main_menu_free_tax_shop)
        )
        bottomNavView.menu.add(0, R.id.main_nav_bar_cart, AppConstant.NAV_CART,
            ResourceUtils.getString(R.string.main_menu_cart)
        )
        bottomNavView.menu.add(0, R.id.main_nav_bar_me, AppConstant.NAV_ME,
            ResourceUtils.getString(R.string.main_menu_me)
        )
        // 取出 BottomNavigationView 的 BottomNavigationMenuView（第 0 个子控件）
        val navView = bottomNavView.getChildAt(0)

        // 取出 Tab
        navView?.findViewById<View>(R.id.main_nav_bar_home)
            ?.setOnLongClickListener { true }
        // Returning true consumes the long press, so each tab's default long-press handling never
        // runs.
        navView?.findViewById<View>(R.id.main_nav_bar_tax)
            ?.setOnLongClickListener { true }
        navView?.findViewById<View>(R.id.main_nav_bar_cart)
            ?.setOnLongClickListener { true }
        navView?.findViewById<View>(R.id.main_nav_bar_me)
            ?.setOnLongClickListener { true }

        // Returning true marks the tapped item as selected. The home tab uses a transparent status
        // bar and the other tabs reset it through initStatusBar; an unknown id is only tracked and
        // returns false, so the selection stays unchanged.
        bottomNavView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.main_nav_bar_home -> {
                    switchFragment(AppConstant.NAV_HOME)
                    setTransparentStatusBar()
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.main_nav_bar_tax -> {
                    switchFragment(AppConstant.NAV_TAX_FREE_SHOP)
                    initStatusBar()
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.main_nav_bar_cart -> {
                    switchFragment(AppConstant.NAV_CART)
                    initStatusBar()
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.main_nav_bar_me -> {
                    switchFragment(AppConstant.NAV_ME)
                    initStatusBar()
                    SensorsDataAutoTrackHelper.trackMenuItem(item)
                    return@setOnNavigationItemSelectedListener true
                }
                else -> {
                }
            }
            SensorsDataAutoTrackHelper.trackMenuItem(item)
            return@setOnNavigationItemSelectedListener false

        }
        // One exposure event is sent per tab title each time the bar is built.
        val title = listOf("首页", "免税店", "购物车", "我的")

        for (item in title) {
            AppTrackUtil.bottomBarTrack(
                activity = this@MainActivity,
                eventName = "BottomNavigationBarExposure",
                iconName = item,
                currPageName = "home"
            )
        }
    }

    /**
     * Example from home (0) to cart (2): tag "0" is hidden, tag "2" is looked up, and if it is
     * missing getFragment supplies it and it is added under tag "2". After the commit mLastIndex
     * becomes 2. An index outside the four constants makes getFragment return null, so the !!
     * throws, the catch prints it, and mLastIndex keeps its old value.
     */
    @SuppressLint("CommitTransaction")
    private fun switchFragment(index: Int, isInit: Boolean = false) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            mCurrFragment = supportFragmentManager.findFragmentByTag("$index") as BaseFragment?

            mLastFragment = supportFragmentManager.findFragmentByTag("$mLastIndex") as BaseFragment?
            if (index != mLastIndex) {
                //如果选择的Index不等于上次选择的值
                mLastFragment?.run {
                    transaction.hide(this)
                }
            }
            if (mCurrFragment == null) {
                mCurrFragment = getFragment(index)
                // The cached instance may already be attached even though the tag lookup missed;
                // showing it avoids adding the same fragment twice.
                if (mCurrFragment!!.isAdded) {
                    // 如果当前的 Fragment 已经被添加到 FragmentManager，但未显示（即：被隐藏），则调用 show() 方法显示它。
                    transaction.show(mCurrFragment!!)
                } else {
                    transaction.add(
                        R.id.content, mCurrFragment!!, "${index}"
                    )
                }
            } else {
                transaction.show(mCurrFragment!!)
            }
            // Tapping the tab already shown reloads its fragment rather than leaving it unchanged.
            if (index == mLastIndex) {
                if (mCurrFragment == null) {
                    mCurrFragment = getFragment(index)
                    transaction.add(
                        R.id.content, mCurrFragment!!, "${index}"
                    )
                } else {
                    mCurrFragment!!.reLoad()
                }
            }
            transaction.commit()
            // Updated only after a successful commit, so a failed switch leaves the back-key logic
            // on the previous tab.
            mLastIndex = index
            //添加refer key
            if (mLastFragment != null && mLastFragment != mCurrFragment) {
                mCurrFragment?.mReferPageName = mLastFragment?.getPageName()
                mReferPageName = mLastFragment?.getPageName()
            }
            pageName = mCurrFragment?.getPageName()
            // The initial home display passes isInit, so it is not counted as a bottom bar click.
            if (!isInit) {
                val value = when(index){
                    AppConstant.NAV_HOME -> "首页"
                    AppConstant.NAV_TAX_FREE_SHOP -> "免税店"
                    AppConstant.NAV_CART -> "购物车"
                    AppConstant.NAV_ME -> "我的"
                    else -> ""
                }
                AppTrackUtil.bottomBarTrack(
                    activity = mCurrFragment!!,
                    eventName = "BottomNavigationBarClick",
                    iconName = value,
                    currPageName = mCurrFragment?.getPageName()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unknown indexes also store null, and a null slot is rebuilt on the next call because of the
     * null check.
     */
    private fun getFragment(index: Int): BaseFragment? {
        var fragment = mFragmentSparseArray[index]
        if (fragment == null) {
            fragment = when (index) {
                AppConstant.NAV_HOME -> HomeFragment.newInstance()
                AppConstant.NAV_TAX_FREE_SHOP -> MerchantFragment.newInstance()
                AppConstant.NAV_CART -> CartFragment.newInstance(false, "/app/home")
                AppConstant.NAV_ME -> UserFragment.newInstance()
                else -> null
            }
            mFragmentSparseArray.put(index, fragment)
        }
        return fragment
    }

    /**
     * Public so other code can reapply the home tab's transparent status bar with light status bar
     * text.
     */
    fun setTransparentStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .navigationBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .init()

    }

    /**
     * "mainFragmentPage" is read as a menu position string, defaulting to "0". Setting
     * selectedItemId fires the selection listener, so "2" switches to the cart tab through the
     * same path as a tap.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        initIntent(intent)
        val position = intent?.extras?.getString("mainFragmentPage") ?: "0"
        bottomNavView.selectedItemId = bottomNavView.menu.getItem(Integer.parseInt(position)).itemId
        if (Integer.parseInt(position) == AppConstant.NAV_HOME) {
            setTransparentStatusBar()
        }
    }

    //监听返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back on any tab except home selects home; otherwise the second-press rule applies. For
        // back, super.onKeyDown is skipped, so the default back handling does not run here.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> // 在主页的时候退出 APP
                if (mLastIndex != AppConstant.NAV_HOME) {
                    // 优先回退至首页
                    bottomNavView.selectedItemId = bottomNavView.menu.getItem(AppConstant.NAV_HOME).itemId
                    // Also set directly here, so the next back press is treated as being on home.
                    mLastIndex = AppConstant.NAV_HOME
                } else {
                    // 回退键双击退出应用程序
                    doubleClickFinish()
                }
            else -> return super.onKeyDown(keyCode, event)
        }
        return false
    }

    /**
     * 双击 Back 键才能退出程序
     */
    private fun doubleClickFinish() {
        // Whole seconds are compared after integer division: a second press 1999 ms later gives 1
        // and finishes; 2000 ms gives 2 and only shows the toast again. The first press always
        // toasts because mLastClickTime starts at 0.
        val currentTime = System.currentTimeMillis()
        when {
            (currentTime - mLastClickTime)  / 1000 < 2 -> {
                // 退出
                finish()
            }
            else -> {
                mLastClickTime = currentTime
                getString(R.string.exit_app).showToast(this, 0)
            }
        }
    }

    /**
     * Prefetches the splash ad's media: Glide caches an image, while a video is fetched through
     * the cache proxy's URL so the proxy stores it. Both callbacks call stopDownload once the
     * fetch ends.
     */
    private fun initOpenAd() {
        val ad: OpenAdResp? = intent.getParcelableExtra("open_ad")
        ad?.let { resp ->
            val url = resp.url
            if (!url.isNullOrEmpty()) {
                if (resp.isVideo != true) {
                    Glide.with(this).downloadOnly().load(resp.url).preload()
                } else {
                    proxyCacheServer = ProxyCacheManager.instance().newProxy(applicationContext)
                    requestCall = OkHttpUtils.get().url(proxyCacheServer?.getProxyUrl(resp.url)).build()
                    requestCall?.execute(object : MemoryCallBack() {
                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            stopDownload()
                        }

                        override fun onResponse(response: Boolean?, id: Int) {
                            stopDownload()
                        }

                    })
                }
            }
        }
    }

    /**
     * Waits 1200 ms on the IO dispatcher before loading the Apollo config; the launch runs in
     * viewModelScope, so it is cancelled if the view model is cleared first.
     */
    private fun getApolloConfig() {
        mViewModel.viewModelScope.launch(Dispatchers.IO) {
            delay(1200)
            mViewModel.getApolloConfigList()
        }
    }

    /**
     * Opens the ad's landing URL when the launching intent carries "open_ad_url".
     */
    private fun initToAdDetail() {
        val url = intent.getStringExtra("open_ad_url")
        if (!url.isNullOrEmpty()) {
            Navigation.to(this, url)
        }
    }


    /**
     * Each latestVersion is recorded in MMKV before the upgrade dialog appears, so a given version
     * is offered at most once. A 401 load state clears the stored user.
     */
    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.version.observe(this, Observer { resp ->
            if (resp != null && resp.hasNewVersion == true) {
                val sp = SpUtils.getDefaultMMKV()
                if (sp?.decodeBool(resp.latestVersion) != true) {
                    sp?.encode(resp.latestVersion, true)
                    AppUpDataManager.downLoad(
                        activity = this@MainActivity,
                        "发现新版本可升级\nV" + resp.latestVersion,
                        url = resp.downloadUrl, true
                    )
                }

            }
        })
        mViewModel.loadState.observe(this, Observer { state ->
            run {
                if (state?.code == StateType.ERROR_401) {
                    UserManager.clear()
                }
            }
        })
    }

    /**
     * Releases everything this screen may still hold: the video prefetch, the download call, the
     * update manager, the retry timer and the add-cart history.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopDownload()
        downloadUrl?.cancel()
        AppUpDataManager.cancel()
        countDownTimer?.cancel()
        AddCartHistoryManager.clear()
    }

    /**
     * Also runs from the prefetch callbacks, so it can run again in onDestroy.
     */
    private fun stopDownload() {
        requestCall?.cancel()
        proxyCacheServer?.shutdown()
    }

    override fun showError(msg: String, key: String) {
    }

    /**
     * Each event type is checked separately. A MAIN_BOTTOM_NAV_UPDATE payload must be a Boolean,
     * where true restores the normal labeled bar.
     */
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if (event.eventType == EventType.LOGIN_SUCCESS) {
            syncMemberCode()
            mViewModel.shareAction()
        }
        if (event.eventType == EventType.DEEP_LINK_HANDLER) {
            (event.obj)?.run {
                if (this is DeepLinkNode) {
                }

            }
        }
        if (event.eventType == EventType.MAIN_BOTTOM_NAV_UPDATE) {
            (event.obj as Boolean).run {
                updateBottomNav(this)
            }
        }
        // Share actions are refreshed on return to foreground only for a logged-in user.
        if (event.eventType == EventType.ON_APP_FOREGROUND && UserManager.isLogin) {
            mViewModel.shareAction()

        }

        if (event.eventType == EventType.MAIN_TIME_UPDATE) {
            mViewModel.getTimeConfigList()
        }
    }

    /**
     * Makes up to three attempts, count 1 to 3, to obtain a member code. Each attempt waits 30 s,
     * then reloads account info and retries only if the load reports true while the code is still
     * empty. Cancelling the previous timer keeps a single attempt pending.
     */
    private fun syncMemberCode(count: Int = 1) {
        if (count > 3) {
            return
        }
        try {
            if (UserManager.memberCode.isEmpty()) {
                countDownTimer?.cancel()
                countDownTimer = object : CountDownTimer(30000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        // The timer can finish after the activity is gone, and observing with a
                        // destroyed owner must be avoided.
                        if (isDestroyed) {
                            return
                        }
                        mViewModel.let {
                            it.getAccountInfo().observe(this@MainActivity) { booleanErr ->
                                if (booleanErr == true && UserManager.memberCode.isEmpty()) {
                                    syncMemberCode(count + 1)
                                }

                            }
                        }
                    }
                }
                countDownTimer?.start()

            }
        } catch (e: Exception) {

        }

    }

    /**
     * The flag is saved whether or not the su check succeeds or throws, so the root warning can
     * appear at most once while the stored value remains.
     */
    private fun initRootCheck(){
        val sp = SpUtils.getDefaultMMKV()
        if (sp?.decodeBool("isShowRoot", false) == true) {
            return
        }
        try {
            if (FileUtils.isSuEnable()){
                "该设备已root，请注意信息安全".showToast(this, 1)
            }

        } catch (e:Exception) {

        }
        // 保存状态
        SpUtils.getDefaultMMKV()?.encode("isShowRoot", true)
    }

    /**
     * Empty until the first switch sets pageName from the shown fragment.
     */
    override fun getPageName(): String = pageName ?: ""
}
