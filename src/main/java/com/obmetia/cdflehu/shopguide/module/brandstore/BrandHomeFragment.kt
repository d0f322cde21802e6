/*
 * Shows a brand home page inside a cached AppWebView and connects that page to the app through a
 * JavaScript bridge. initView takes a WebView from OdysManager and adds it to the container, and
 * initData then registers the bridge and loads the URL-decoded "url" argument, so initView has to
 * run first. The page calls obmetia, which hands the message to JavascriptHandler on the main
 * thread. The handler's callback answers through postMessageToWebView, and app login events reach
 * it through onMessageEventReceived.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.ui.jsbridge.AppWebView
import com.obmetia.cdflehu.base.ui.jsbridge.JavascriptHandler
import com.obmetia.cdflehu.base.ui.jsbridge.JavascriptHandlerCallBack
import com.obmetia.cdflehu.base.ui.webview.OdysManager
import com.obmetia.cdflehu.base.util.isAppHostUrl
import com.obmetia.cdflehu.base.util.isSchemeUrl
import com.obmetia.cdflehu.base.view.BaseVMFragment
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.brandstore.vm.BrandStoreViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import java.net.URLDecoder

class BrandHomeFragment : BaseVMFragment<BrandStoreViewModel>() {

    /**
     * getLayoutId returns the last value set here, so setLayoutId has to be called before the
     * layout is requested.
     */
    private var layoutId = R.layout.brand_home_fragment
    private var webView: AppWebView? = null
    private var url: String? = null
    private val javascriptHandler = JavascriptHandler()
    /**
     * JavascriptInterface methods run on a WebView background thread, but WebView calls must be
     * made on the main thread, so work is posted here.
     */
    private val handlerPost = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int = layoutId
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }
    companion object {

        fun newInstance(url: String?, brandID: String?) =
            BrandHomeFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putString("brandID", brandID)
                }
            }
    }

    override fun initView() {
        super.initView()
        // This is null when there is no activity, and every later webView?. call then does
        // nothing.
        webView = activity?.baseContext?.let { OdysManager.fetchCacheAppWebView(it, 0) }
        val container = requireView().findViewById<FrameLayout>(R.id.container)
        container.addView(webView, FrameLayout.LayoutParams(-1, -1))
        // webViewBackCall is a property initializer, so it is already set by the time initView
        // runs.
        webView?.webViewBackCall = webViewBackCall
    }

    override fun initData() {
        super.initData()
        initWebViewSetting()
        url = arguments?.getString("url")
        if (!url.isNullOrEmpty()) {
            val urlDecoder = URLDecoder.decode(url, "UTF-8")
            webView?.let {
                it.loadUrl(urlDecoder)
                SensorsDataAutoTrackHelper.loadUrl2(it, urlDecoder)
            }
        }
    }

    private fun initWebViewSetting() {
        // The page reaches obmetia as window.android.obmetia(message).
        webView?.addJavascriptInterface(this, "android")
        javascriptHandler.javascriptHandlerCallBack = object :
            JavascriptHandlerCallBack {
            override fun postMessage(javascript: String) {
                postMessageToWebView(javascript)
            }

            override fun setTitle(title: String) {
            }

            override fun addButton(type: String) {
            }

            override fun share(shareEntity: ShareEntity, shareCallBack: (Boolean) -> Unit) {

            }

            override fun closePage() {
            }

            // Only postMessage, login and navigationTo act; the other callbacks ignore the
            // request.
            override fun login() {
                YJDLManager.login(activity)
            }

            override fun navigationTo(route: String) {
                Navigation.to(mContext, route)
            }

            override fun setPageName(name: String) {

            }
        }
    }

    @JavascriptInterface
    fun obmetia(message: String?) {
        // The checks are repeated after the post because the fragment can detach before the
        // runnable runs. The host check means pages outside the app host cannot drive the handler.
        if (!message.isNullOrEmpty() && isAdded) {
            handlerPost.post {
                if (!message.isNullOrEmpty() && isAdded && webView?.url.isAppHostUrl()) {
                    javascriptHandler.onJavascriptMessage(message)
                }
            }
        }
    }

    fun postMessageToWebView(message: String?) {
        if (!message.isNullOrEmpty() && isAdded) {
            handlerPost.post {
                if (isAdded) {
                    // The script's result is discarded.
                    webView?.evaluateJavascript(message, null)
                }
            }
        }
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        javascriptHandler.postLoginMessage(event.eventType)
    }

    private val webViewBackCall = object : AppWebView.WebViewBackCall {
        override fun onReceivedTitle(view: WebView?, title: String?) {

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        }

        override fun onPageFinished(view: WebView?, url: String?) {

        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {

        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {

        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning true cancels a load with no URL.
            if (url.isNullOrEmpty()) return true
            // Scheme URLs go to in-app navigation and never load in the WebView, even when there
            // is no activity. Any other URL returns false, so the WebView loads it itself.
            if (url.isSchemeUrl() == true) {
                activity?.let {
                    Navigation.to(it, url)
                }

                return true
            }
            return false
        }
    }
}
