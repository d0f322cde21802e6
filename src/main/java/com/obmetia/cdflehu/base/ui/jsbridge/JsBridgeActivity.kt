/*
 * Hosts an H5 page in a pooled WebView and bridges JavaScript messages between the page and native
 * UI. setContentView reads the url, title and display flags from the intent and the url's query
 * string, and builds the title bar. It then calls initWebView, which wires page callbacks and the
 * JavascriptHandler callback before loading. Page messages reach obmetia off the main thread and
 * are re-posted through handlerPost; replies leave through postMessageToWebView the same way. Both
 * paths check isDestroyed before and after posting, and onDestroy clears pending posts, detaches
 * the WebView and hands it to OdysManager.destroyAppWebView.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.ui.webview.OdysManager
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.util.isAppHostUrl
import com.obmetia.cdflehu.base.util.isSchemeUrl
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.UIUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.xlog.CLog
import com.gyf.immersionbar.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registered with ARouter under this path, so routes can open this screen by path.
 */
@Route(path = "/common/H5/")
class JsBridgeActivity : BaseActivity() {

    private val TAG = "JsBridge"

    private val layoutId = R.layout.webview_activity

    /**
     * Title precedence is intent extra webTitle, then url query urlTitle, then the document title
     * from onReceivedTitle, which applies only when both are empty; a JavaScript setTitle
     * overrides all of them.
     */
    private var urlTitle: String? = null
    private var webTitle: String? = null

    /**
     * Main-looper handler that all bridge traffic is funneled through; onDestroy drops its pending
     * callbacks.
     */
    private val handlerPost = Handler(Looper.getMainLooper())

    val javascriptHandler = JavascriptHandler() //Javascript消息处理器

    lateinit var viewParent: FrameLayout
    lateinit var imgBack: ImageView             //返回
    lateinit var imgFinish: ImageView           //关闭页面
    lateinit var imgShare: ImageView            //分享
    lateinit var tvTitle: TextView

    /**
     * Nullable but only ever assigned true or false, and read with == true.
     */
    private var isImmersive: Boolean? = false   //是否沉浸式
    var bgTheme: Boolean = false        //深色标题

    private var miss = 0L

    /**
     * Starts from the pageName query parameter and can be replaced by the page through
     * setPageName.
     */
    private var pageName: String? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setContentView() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())

        miss = System.currentTimeMillis()

        viewParent = findViewById(R.id.viewParent)
        imgBack = findViewById(R.id.imgBack)
        tvTitle = findViewById(R.id.tvTitle)
        // The WebView is taken from OdysManager's cache and added to fill viewParent (-1 is
        // MATCH_PARENT). It must be assigned here, before initWebView and the posted layout block,
        // because bridgeWebView is lateinit.
        bridgeWebView = OdysManager.fetchCacheAppWebView(baseContext, 0).apply {
            viewParent.addView(this, FrameLayout.LayoutParams(-1, -1))
        }
        imgShare = findViewById(R.id.imgShare)
        imgFinish = findViewById(R.id.imgFinish)

        //防重复点击，间隔800ms
        imgFinish.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Debounce: after a click at t=1000, a click at t=1500 is ignored (500 ≤ 800), while
            // one at t=1900 passes. A view that implements Checkable skips the interval check.
            if (currentTimeMillis - imgFinish.lastClickTime > 800L || imgFinish is Checkable) {
                imgFinish.lastClickTime = currentTimeMillis
                finish()
            }
        }

        imgBack.setOnClickListener {
            onBackPressed()
        }

        val url = intent?.extras?.getString("url") ?: ""
        val isTransTitle = intent?.extras?.getBoolean("isTransTitle") ?: false
        webTitle = intent?.extras?.getString("title")
        if (!webTitle.isNullOrEmpty()) tvTitle.text = webTitle
        val uri = Uri.parse(url)
        urlTitle = uri.getQueryParameter("title")
        if (!urlTitle.isNullOrEmpty()) {
            if (webTitle.isNullOrEmpty()) tvTitle.text = urlTitle
        }
        pageName = uri.getQueryParameter("pageName") //设置页面名称
        val immersive = uri.getQueryParameter("immersive") //此参数动态控制沉浸式
        bgTheme = "1" == uri.getQueryParameter("bgTheme") //背景主题，1为深色标题背景
        // Immersive when the query has immersive=1 or the intent sets isTransTitle; for example
        // ?immersive=1&bgTheme=1 gives a transparent bar with white icons.
        isImmersive = "1" == immersive ||isTransTitle

        initWebView(url)

        //防重复点击，间隔800ms
        imgShare.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgShare.lastClickTime > 800L || imgShare is Checkable) {
                imgShare.lastClickTime = currentTimeMillis
                //在这里做分享 同时给h5返回信息
                val message = javascriptHandler.shareMessage
                if (message != null) {
                    val shareEntity: ShareEntity? = javascriptHandler.gson.fromJson(
                        message.reqData?.asJsonObject?.get("data"), ShareEntity::class.java
                    )
                    if (shareEntity != null) {
                        ShareDialog(this@JsBridgeActivity, shareEntity, "web")
                            .setCallBack {
                                if (message.isRespond == true) {
                                    javascriptHandler.postMessage(
                                        message, JsRespData(
                                            null, if (it) "成功" else "失败", if (it) 0 else -1
                                        )
                                    )
                                }
                            }.show(supportFragmentManager)
                    }
                }
            }
        }
        // Posted on the WebView so the layout changes run once it is attached, after the intent
        // flags above are set.
        bridgeWebView.post {
            if (isImmersive == true) {
                //沉浸式
                //修改标题透明
                val bgTitle = this.findViewById<LinearLayoutCompat>(R.id.bgTitle)
                // mutate() gives this view its own drawable, so changing its alpha does not affect
                // other users of the same background resource.
                val drawable = bgTitle!!.background.mutate()
                drawable.alpha = 0
                tvTitle.alpha = 0f
                if (bgTheme) {
                    imgBack.setImageResource(R.drawable.svg_icon_arrow_left_white)
                    imgFinish.setImageResource(R.drawable.svg_icon_web_close_white)
                    imgShare.setImageResource(R.drawable.svg_icon_share_white)
                }
                //修改WEB上移
                val webParams = FrameLayout.LayoutParams(-1, -1)
                // Zero top margin lets the page draw under the transparent title bar.
                webParams.topMargin = 0
                bridgeWebView.layoutParams = webParams

                // 头部占位view高度设为状态栏高度
                val viewTop = this.findViewById<View>(R.id.viewTop)
                viewTop?.let {
                    val lp = LinearLayoutCompat.LayoutParams(-1, -2)
                    // The placeholder view takes the status bar height, so the title row sits
                    // below the status bar.
                    lp.height = UIUtils.statusBarHeight
                    viewTop.layoutParams = lp
                }
                //WEB滑动监听
                bridgeWebView.setOnScrollChangeCallBack { l, t, oldl, oldt ->
                    val scale = t.toFloat() / 500f
                    val alpha = if (scale > 1) 1f else scale
                    val warp = (255 * alpha).toInt()
                    drawable.alpha = warp
                    tvTitle.alpha = alpha
                    if (bgTheme) {
                        imgBack.setImageResource(if (warp < 150) R.drawable.svg_icon_arrow_left_white else R.drawable.svg_icon_arrow_left)
                        imgShare.setImageResource(if (warp < 150) R.drawable.svg_icon_share_white else R.drawable.svg_icon_share)
                        imgFinish.setImageResource(if (warp < 150) R.drawable.svg_icon_web_close_white else R.drawable.svg_icon_web_close)
                    }
                }
            } else {
                //非沉浸式
                val webParams = FrameLayout.LayoutParams(-1, -1)
                // Non-immersive: the page starts below the 44dp title bar, which gets a solid
                // background.
                webParams.topMargin = 44.dp
                bridgeWebView.layoutParams = webParams

                findViewById<LinearLayoutCompat>(R.id.bgTitle).setBackgroundColor(
                    ContextCompat.getColor(
                        this@JsBridgeActivity, R.color.bg_01_ffffff
                    )
                )
            }
        }
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).run {
            // System-window fitting and a coloured status bar apply only when not immersive.
            fitsSystemWindows(isImmersive != true)
            statusBarColor(if (isImmersive == true) R.color.transparent else R.color.colorPrimary)
            navigationBarColor(if (isImmersive == true) R.color.transparent else R.color.colorPrimary)
            statusBarDarkFont(true)
            init()
        }
    }

    lateinit var bridgeWebView: AppWebView

    override fun onDestroy() {
        super.onDestroy()
        // Pending posts are removed first so none of them touch views or the WebView after
        // teardown.
        handlerPost.removeCallbacksAndMessages(null)
        viewParent.removeAllViews()
        OdysManager.destroyAppWebView(bridgeWebView, applicationContext)
    }

    //WebView处理
    private fun initWebView(webUrl: String?) {
        initWebViewSetting()
        bridgeWebView.webViewBackCall = object : AppWebView.WebViewBackCall {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
            override fun onPageFinished(view: WebView?, url: String?) {
                // Checked both here and inside the post, because the activity can be destroyed
                // between posting and running.
                if (isDestroyed) return   //页面销毁退出
                handlerPost.post {
                    if (isDestroyed) return@post   //页面销毁退出
                    // The close button is shown only when the WebView has history; otherwise the
                    // back arrow already finishes the activity.
                    imgFinish.visibility = if (view?.canGoBack() == true) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {

            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (urlTitle.isNullOrEmpty()) {
                    if (webTitle.isNullOrEmpty()) tvTitle.text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {}

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true for a null or empty url stops the WebView from loading it.
                if (url.isNullOrEmpty()) return true
                CLog.i(TAG, "shouldOverrideUrlLoading url:$url")
                // Scheme urls are handed to Navigation and consumed; any other url returns false
                // and loads in the WebView.
                return schemeUrlProcess(url)
            }
        }
        webUrl?.let {
            bridgeWebView.loadUrl(it)
            //使用 SensorsDataAutoTrackHelper 方法做 loadUrl
            SensorsDataAutoTrackHelper.loadUrl2(bridgeWebView, webUrl)
        }
    }

    //WebView初始化设置
    private fun initWebViewSetting() {
        // Fixing textZoom at 100 keeps page text independent of the system font scale.
        bridgeWebView.settings.textZoom = 100
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android,
        // for example android.obmetia(msg).
        bridgeWebView.addJavascriptInterface(this@JsBridgeActivity, "android")
        javascriptHandler.javascriptHandlerCallBack = object : JavascriptHandlerCallBack {
            override fun postMessage(javascript: String) {
                postMessageToWebView(javascript)
            }

            override fun setPageName(name: String) {
                pageName = name
            }

            override fun login() {
                YJDLManager.login(this@JsBridgeActivity)
            }

            override fun closePage() {
                if (isDestroyed) return
                finish()
            }

            override fun navigationTo(route: String) {
                Navigation.to(this@JsBridgeActivity, route)
            }

            override fun share(entity: ShareEntity, shareCallBack: (result: Boolean) -> Unit) {
                ShareDialog(this@JsBridgeActivity, entity, "web")
                    .setCallBack(shareCallBack)
                    .show(supportFragmentManager)
            }

            override fun setTitle(title: String) {
                tvTitle.text = title
            }

            // Only the "share" type is acted on; other types are ignored.
            override fun addButton(type: String) {
                if (type == "share") imgShare.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Walks back through WebView history first and finishes only when none is left.
     */
    override fun onBackPressed() {
        if (bridgeWebView.canGoBack()) {
            bridgeWebView.goBack()//返回上一页面
        } else {
            finish()
        }
    }

    @JavascriptInterface
    fun obmetia(msg: String?) {
        // Called on the WebView's JavaScript thread, hence the hop to the main thread. `or`
        // evaluates both sides, and either being true drops the message.
        if (msg.isNullOrEmpty() or isDestroyed) return   //页面销毁退出
        handlerPost.post {
            if (isDestroyed) return@post   //页面销毁退出
            // bridgeWebView.url is read on the main thread, and messages are dispatched only while
            // the current page is on an app host.
            if (!msg.isNullOrEmpty() && bridgeWebView.url.isAppHostUrl()) javascriptHandler.onJavascriptMessage(msg)
        }
    }

    fun postMessageToWebView(js: String?) {
        if (js.isNullOrEmpty()) return
        if (isDestroyed) return   //页面销毁退出
        handlerPost.post {
            if (isDestroyed) return@post   //页面销毁退出
            // The earlier isNullOrEmpty check is what makes js non-null here.
            bridgeWebView.evaluateJavascript(js!!, null)
        }
    }

    private fun schemeUrlProcess(url: String?): Boolean {
        if (url != null) {
            // isSchemeUrl is compared with == true, so a null result counts as not a scheme url.
            if (url.isSchemeUrl() == true) {
                Navigation.to(this, url)
                return true
            }
        }
        return false
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Every event's eventType is forwarded to the handler's postLoginMessage, which decides
        // whether the page is told anything.
        javascriptHandler.postLoginMessage(event.eventType)
    }

    override fun getPageName(): String {
        // Reflects the latest name set by the query parameter or by the page, passed through
        // emptyToNA.
        return pageName.emptyToNA()
    }
}
