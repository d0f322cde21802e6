/*
 * Base for the app's screens that fixes the creation order: subclasses supply the layout through
 * setContentView, then initView and initData are called after the status bar is styled and the
 * shared view model is obtained. Each instance is registered with EventBus for its lifetime and
 * forwards MessageEvent posts to onMessageEventReceived on the main thread. It also gives Sensors
 * Analytics the page name and common properties, records the previous screen as the referring
 * page, reports H5 wake-up extras once per intent and owns a reusable loading dialog.
 */
package com.obmetia.cdflehu.base.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.common.AppUpDataManager
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.base.widget.dialog.DefaultLoadingDialog
import com.obmetia.cdflehu.debugtool.helper.DebugToolHelper
import com.obmetia.cdflehu.network.vm.SharedViewModel
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity(), ScreenAutoTracker {

    private lateinit var mSharedViewModel: SharedViewModel

    private var mActivityProvider: ViewModelProvider? = null

    var mReferPageName: String? = null

    private var loginDialog: CommonDialog? = null

    abstract fun setContentView()

    abstract fun getLayoutId(): Int

    open fun getPageName(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtils.register(this)
        //记录引流页面
        try {
            // Taken from the analytics SDK's last recorded screen URL; any exception leaves it
            // null.
            mReferPageName = SensorsDataAPI.sharedInstance().lastScreenUrl
        } catch (e: Exception) {
        }
        setContentView()
        initStatusBar()
        // Comes from the application-scoped provider, so every activity gets the same
        // SharedViewModel instance.
        mSharedViewModel = getAppViewModelProvider()[SharedViewModel::class.java]
        // initView and initData run last so subclasses can use the inflated views and the shared
        // view model.
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    private var loadingView: DefaultLoadingDialog? = null

    open fun showDefaultLoading(hasFocus: Boolean? = true, canceledOnTouchOutside: Boolean = false) {
        // The dialog is created once and reused, so hasFocus and canceledOnTouchOutside only take
        // effect on the first call; a null hasFocus counts as false.
        if (loadingView == null) {
            loadingView = DefaultLoadingDialog(this, hasFocus == true, canceledOnTouchOutside)
        }
        if (!loadingView!!.isShowing) {
            loadingView?.show()
        }
    }

    open fun hideDefaultLoading() {
        // Only hides the dialog so it can be shown again; onDestroy dismisses it and drops the
        // reference.
        loadingView?.hide()
    }

    open fun reLoad() {
        initData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        h5WakeupTrack(intent)
    }

    override fun onResume() {
        super.onResume()
        DebugToolHelper.init(this)
        //h5神策埋点，唤端事件
        h5WakeupTrack(intent)
    }


    open fun initStatusBar() {
        val stateBatObj = ImmersionBar.with(this)
        stateBatObj.fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
        stateBatObj.run {
            statusBarColor(R.color.colorPrimary)
            navigationBarColor(R.color.colorPrimary)
            statusBarDarkFont(true)
            init()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(event: MessageEvent) {
        onMessageEventReceived(event)
    }

    protected open fun onMessageEventReceived(event: MessageEvent) {

    }

    override fun onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        loadingView?.dismiss()
        loadingView = null
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    //视图模型提供者
    private fun getAppViewModelProvider(): ViewModelProvider {
        return (this.applicationContext as BaseApplication)
            .getAppViewModelProvider(this)
    }

    //Activity 范围的ViewModelProvider
    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider {
        if (mActivityProvider == null) {
            // Cached on first use, so later calls return this provider even if a different
            // activity is passed.
            mActivityProvider = ViewModelProvider(activity)
        }
        return mActivityProvider!!
    }

    override fun getScreenUrl(): String {
        return getPageName()
    }

    override fun getTrackProperties(): JSONObject {
        return getCommonTrackProperties()
    }

    private fun h5WakeupTrack(intent: Intent?) {
        var index_source_from: String? = null
        var index_share_id: String? = null
        val extras: Bundle? = intent?.extras
        if (intent != null && extras != null) {
            index_source_from = extras.getString("index_source_from")
        }
        if (intent != null) {
            val extras: Bundle? = intent.extras
            if (extras != null) {
                index_share_id = extras.getString("index_share_id")
            }
        }
        // Tracking requires index_source_from, while index_share_id is optional and may be null;
        // both extras are removed afterwards so this intent is not reported again.
        if (index_source_from != null) {
            CommonTrackUtil.h5WakeupTrack(this, index_source_from, index_share_id)
            intent?.removeExtra("index_source_from")
            intent?.removeExtra("index_share_id")
        }
    }

    fun loginDialog() {
        showToast("登录已过期,请重新登录",this, Toast.LENGTH_LONG)
        YJDLManager.loginOne(this)
    }


    fun upDialog(title: String, url: String) {
        AppUpDataManager.downLoad(
            this,
            title,
            url,
            false,
            true
        )
    }
}
