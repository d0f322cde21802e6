/*
 * Splash screen that shows an opening ad before handing off to MainActivity. On launch it reads a
 * deep-link node from the intent, then either runs the ad flow at once (consent already stored
 * under "splashAgree") or asks for consent first. The ad flow requests a login key and the opening
 * ad from SplashViewModel, then observes the ad result to choose between a cached video, a cached
 * image or a plain one-second timer. Every path ends in goMainActivity or goAdDetail, both of
 * which finish this activity; the countDownTimer and deepLinkNode fields carry state between these
 * steps.
 */
package com.obmetia.cdflehu.module.splash

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obmetia.cdflehu.LeHuApplication
import com.obmetia.cdflehu.R
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.timeToDate
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.module.jump.bean.DeepLinkNode
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import com.obmetia.cdflehu.module.splash.view.EmptyControlVideo
import com.obmetia.cdflehu.module.splash.view.SplashAgreeDialog
import com.obmetia.cdflehu.module.splash.vm.SplashViewModel
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.network.viewstate.StateType
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ClassName:SplashActivity
 * Description:启动页
 */
@Route(path = "/app/splash")
class SplashActivity : BaseVMActivity<SplashViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    /**
     * Holds the running timer so onTick can end it early and onDestroy can cancel it; each
     * initTimer call replaces it.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun initView() {
        deepLinkNode = intent.getParcelableExtra("deepLinkNode")
        //监听页面数据加载状态
        initDataObserver()
        findViewById<TextView>(R.id.tvSkip)?.let { skipView ->
            skipView.setOnClickListener { clicked ->
                // 800ms 内的重复点击忽略
                val currentTimeMillis = System.currentTimeMillis()
                // Debounce: with clicks at 0 ms and 500 ms, the second fails the 800 ms gap and is
                // ignored, though Checkable views always pass; the analytics call below still runs
                // for every click.
                if (currentTimeMillis - skipView.lastClickTime > 800 || skipView is Checkable) {
                    skipView.lastClickTime = currentTimeMillis
                    SplashTrack.openingPageClick(this, mViewModel.openAdLiveData.value?.name)
                    goMainActivity()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(clicked)
            }
        }
        val detailView = findViewById<LinearLayout>(R.id.viewToDetail)
        detailView.setOnClickListener { clicked ->
            // 800ms 内的重复点击忽略
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - detailView.lastClickTime > 800 || detailView is Checkable) {
                detailView.lastClickTime = currentTimeMillis
                // Does nothing when no ad has loaded yet, so tapping before the response arrives
                // neither tracks nor navigates.
                mViewModel.openAdLiveData.apply {
                    value?.let {
                        SplashTrack.openingPageDetailsClick(this@SplashActivity, mViewModel.openAdLiveData.value?.name)
                        goAdDetail(it.link)
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(clicked)
        }
        // A missing MMKV instance compares as not true, so the consent dialog is shown in that
        // case too.
        if (SpUtils.getDefaultMMKV()?.decodeBool("splashAgree", false) == true){
            initAd()
        }else{
            SplashAgreeDialog(this, object : SplashAgreeDialog.SplashAgreeCallBack {
                override fun onConfirm() {
                    SpUtils.getDefaultMMKV()?.encode("splashAgree", true)
                    (BaseAppUtils.getApp() as LeHuApplication).initPrivacy(true)
                    initAd()
                }

                override fun onCancel() {
                    finish()
                }
            }).show()
        }
    }

    /**
     * Registers the observer after issuing the requests; LiveData still delivers a value that
     * arrived earlier once this activity is started.
     */
    fun initAd(){
        mViewModel.getLoginKey()
        mViewModel.getOpenAd()
        SplashTrack.theAppStart(this, UserManager.appChannel)
        mViewModel.openAdLiveData.observe(this) { bean: OpenAdResp ->
            val endTime = bean.endTime
            // An empty end time makes endDate "now", and the later time is never smaller, so such
            // ads always fall to the one-second timer.
            val endDate = if (endTime.isNullOrEmpty()) {
                System.currentTimeMillis()
            } else {
                endTime.timeToDate("yyyy-MM-dd HH:mm:ss").time
            }
            val time = System.currentTimeMillis()
            if (bean.responseHead?.isSuccess == true) {
                // A countdown of 0 or an expired end time skips the ad display entirely.
                if (bean.countDown == 0 || time >= endDate) {
                    initTimer()
                } else {
                    findViewById<TextView>(R.id.tvLinkText).text = bean.linkText
                    if (bean.isVideo == true) {
                        try{
                            // The video is shown only if the proxy cache already holds it;
                            // otherwise the ad is passed to MainActivity as an extra.
                            if (!ProxyCacheManager.instance().newProxy(applicationContext)
                                    .isCached(bean.url)) {
                                goMainActivity(bean)
                                return@observe
                            }
                            SplashTrack.openingPageExposure(this, bean.name)
                            findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.viewToDetail).visibility = View.VISIBLE
                            findViewById<EmptyControlVideo>(R.id.viewVideo).visibility = View.VISIBLE
                            GSYVideoManager.instance().isNeedMute = true
                            findViewById<EmptyControlVideo>(R.id.viewVideo).setUp(bean.url, true, "")
                            findViewById<EmptyControlVideo>(R.id.viewVideo).startPlayLogic()
                            // One extra second is added, so countDown 5 gives initTimer(6), a 6000
                            // ms timer whose first tick near 5999 ms reads 跳过5.
                            initTimer((bean.countDown ?: 0) + 1L)
                        }catch (e: Exception) {
                            goMainActivity()
                        }
                    } else {
                        // Runs on the main thread so the view updates below are allowed; only the
                        // blocking Glide fetch moves to IO.
                        mViewModel.viewModelScope.launch(Dispatchers.Main) {
                            try {
                                val file =
                                    withContext(Dispatchers.IO) {
                                        try {
                                            // With onlyRetrieveFromCache a cache miss makes get()
                                            // throw, which is turned into null here, so images are
                                            // never downloaded on the splash screen.
                                            Glide.with(this@SplashActivity)
                                                .downloadOnly()
                                                .load(bean.url)
                                                .apply(
                                                    RequestOptions().onlyRetrieveFromCache(true)
                                                )
                                                .submit().get()
                                        } catch (e: Exception) {
                                            return@withContext null
                                        }
                                    }
                                if (file != null) {
                                    SplashTrack.openingPageExposure(this@SplashActivity, bean.name)
                                    findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.viewToDetail).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.imageView).visibility = View.VISIBLE
                                    Glide.with(this@SplashActivity).load(file).into(
                                        findViewById<AppCompatImageView>(R.id.imageView)
                                    )
                                    initTimer((bean.countDown ?: 0) + 1L)
                                } else {
                                    // Image not cached: continue to MainActivity carrying the ad
                                    // bean.
                                    goMainActivity(bean)
                                }
                            } catch (e: Throwable) {
                                // Any other failure navigates without the ad bean.
                                goMainActivity()
                            }
                        }
                    }
                }
            } else {
                // Unsuccessful response head: wait one second, then go to MainActivity.
                initTimer()
            }
        }
    }

    /**
     * Default 1 gives CountDownTimer(1000, 1000), which finishes almost at once and only delays
     * navigation.
     */
    fun initTimer(second: Long = 1) {
        countDownTimer = object : CountDownTimer(second * 1000, 1000) {
            override fun onFinish() {
                goMainActivity()
                finish()
            }

            override fun onTick(p0: Long) {
                // Under one second left the tick triggers onFinish itself instead of showing 跳过0,
                // e.g. a tick at 800 ms navigates immediately.
                if (p0 < 1000) {
                    countDownTimer?.onFinish()
                    return
                }
                // Integer division turns remaining milliseconds into whole seconds: 3400 ms shows
                // 跳过3.
                findViewById<TextView>(R.id.tvSkip)
                    .text = "跳过${(p0 / 1000)}"
            }

        }
        countDownTimer!!.start()
    }

    override fun initData() {
        super.initData()
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.loadState.observe(this) {
            it?.let { stateModel ->
                when (stateModel.code) {
                    // ERROR, NETWORK_ERROR and unknown codes all go through showError, which this
                    // class overrides to navigate to MainActivity; the message text is not shown.
                    StateType.SUCCESS -> showSuccess(stateModel.urlKey)
                    StateType.ERROR -> showError(
                        if (TextUtils.isEmpty(stateModel.message)) "系统异常，请稍后再试" else stateModel.message,
                        stateModel.urlKey
                    )
                    StateType.NETWORK_ERROR -> showError("网络异常,请稍后重试", stateModel.urlKey)
                    StateType.EMPTY -> showEmpty(stateModel.urlKey)
                    else -> showError("", stateModel.urlKey)
                }
            }
        }
    }

    /**
     * Taken from the launching intent in initView and forwarded to MainActivity by goMainActivity.
     */
    var deepLinkNode: DeepLinkNode? = null
    fun goMainActivity(item: OpenAdResp? = null) {
        val intent = Intent(this, MainActivity::class.java)
        item?.apply {
            // Under "open_ad" MainActivity receives the ad whose media was not cached, or that
            // failed isCached.
            intent.putExtra("open_ad", item)
        }
        // Forwarded only when present, so deep links survive the splash screen on every
        // goMainActivity path.
        deepLinkNode?.apply { intent.putExtra("deepLinkNode", deepLinkNode) }
        startActivity(intent)
        finish()
    }

    fun goAdDetail(url: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // Only the ad link is passed; the deep-link node is not forwarded on this path.
        intent.putExtra("open_ad_url", url)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // Clears the video callbacks before releasing players so no callback fires after the
        // activity begins closing.
        findViewById<EmptyControlVideo>(R.id.viewVideo)?.apply {
            setVideoAllCallBack(null)
        }
        // Resets the global mute flag set for the splash video so later players are not left
        // muted.
        GSYVideoManager.instance().isNeedMute = false
        GSYVideoManager.releaseAllVideos()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.instance().isNeedMute = false
        findViewById<EmptyControlVideo>(R.id.viewVideo)?.apply {
            release()
        }
        // Stops pending ticks so a finished activity does not start MainActivity again.
        countDownTimer?.cancel()
        // Records on the application that the splash screen has run.
        LeHuApplication.splashOpen = true
    }

    /**
     * Any load error skips straight to MainActivity instead of showing an error view.
     */
    override fun showError(msg: String, key: String) {
        goMainActivity()
    }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .navigationBarColor(R.color.transparent)
            .transparentNavigationBar()
            .statusBarDarkFont(true)
            .init()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val ends: Long = System.currentTimeMillis()
            // Elapsed time from LeHuApplication.startTime to window focus, e.g. 1200 ms gives
            // {'longValue':1200}; it is reported again on every focus gain.
            val expr = "{'longValue':" + (ends - LeHuApplication.startTime) + "}"
            ClientReportManger.reportMetricLog(1, "metric_launch_duration", expr)
        }
    }

    override fun getPageName(): String {
        // Page name used by the base activity, here "landing".
        return "landing"
    }

}
