/*
 * WebView subclass that applies one fixed set of settings in every constructor and passes page,
 * title, progress and scroll events to optional listeners. Each constructor calls the matching
 * WebView constructor and then init. init adds an app marker with the version name to the user
 * agent, sets the cache, JavaScript and storage options, and installs WebClient and ChromeClient.
 * Those inner clients read webViewBackCall when each event arrives, so the callback can be set or
 * replaced after construction. While it is null, events are dropped, except URL overriding, which
 * falls back to the default behaviour. Every resource request goes to the shared cache interceptor
 * first.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.ui.webview.WebViewCacheInterceptorInst

/**
 * 程序默认的WebView
 */
class AppWebView : WebView {
    /**
     * 网页回调
     */
    var webViewBackCall: WebViewBackCall? = null

    /**
     * 滚动回调
     */
    private var mOnScrollChangeListener: ((l: Int, t: Int, oldl: Int, oldt: Int) -> Unit)? = null

    /**
     * Receives the events that WebClient and ChromeClient forward; each method gets the same
     * arguments the WebView callback received.
     */
    interface WebViewBackCall {
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?)
        fun onPageFinished(webView: WebView?, url: String?)

        /**
         * API >= 23
         */
        fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        )

        fun onReceivedTitle(view: WebView?, title: String?)

        fun onProgressChanged(webView: WebView?, newProgress: Int)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    /**
     * Calling this again replaces the previous listener; only one scroll listener is held at a
     * time.
     */
    fun setOnScrollChangeCallBack(listener: (Int, Int, Int, Int) -> Unit) {
        mOnScrollChangeListener = { left, top, oldLeft, oldTop ->
            listener.invoke(left, top, oldLeft, oldTop)
        }
    }

    /**
     * The parent handles the scroll first, then the listener gets the new and old horizontal and
     * vertical offsets.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mOnScrollChangeListener?.invoke(l, t, oldl, oldt)
    }

    private fun init() {
        //设置横滚竖滚关闭
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        settings.apply {
            var ua = userAgentString
            // For a base agent "X", the result is "X obmetia/" followed by the version name,
            // joined by one space.
            ua =
                String.format("%s %s", ua, "obmetia/" + UserManager.getAppVersionName())
            // init runs once per instance, whichever constructor is used, so the marker is
            // appended exactly once.
            userAgentString = ua
            //混合内容先设为始终允许，随后改为兼容模式
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            //不使用缓存，只从网络获取
            setCacheMode(WebSettings.LOAD_NO_CACHE)
            //支持Js
            javaScriptEnabled = true
            //设置可以自动打开窗口
            javaScriptCanOpenWindowsAutomatically = true
            //设置网页加载按照宽高适配手机屏幕
            useWideViewPort = true
            //启用HTML5本地存储
            domStorageEnabled = true
            //不阻塞网络图像
            blockNetworkImage = false
            //网页图片自动加载
            loadsImagesAutomatically = true
            //app框架的数据库
            databaseEnabled = true
            //开启文件读取
            allowFileAccess = true
        }

        //页面加载回调
        webViewClient = WebClient()
        //标题和加载进度回调
        webChromeClient = ChromeClient()
    }

    /**
     * Forwards page events to webViewBackCall and sends every resource request through the shared
     * interceptor.
     */
    inner class WebClient : WebViewClient(){
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // When webViewBackCall is null, the ?. chain yields null and the default WebViewClient
            // decision is used; otherwise the callback's true or false alone decides whether the
            // WebView skips loading the URL.
            return webViewBackCall?.shouldOverrideUrlLoading(view, url)?: super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
            webViewBackCall?.onPageStarted(webView, url, bitmap)
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            webViewBackCall?.onPageFinished(webView, url)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // A null return from the interceptor lets the WebView load the resource itself; the
            // URL-string overload below covers the older, deprecated form of this callback.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request)
        }

        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
        }

        /**
         * This overload exists from API 23, which matches the note on the interface method it
         * forwards to.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            webViewBackCall?.onReceivedError(view, request, error)
        }
    }

    /**
     * Forwards title and progress updates; progress is the WebView's 0 to 100 value.
     */
    inner class ChromeClient : WebChromeClient(){
        override fun onReceivedTitle(view: WebView?, title: String?) {
            webViewBackCall?.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            webViewBackCall?.onProgressChanged(webView, newProgress)
        }
    }
}
