package com.obmetia.cdflehu.base.ui.webview

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * The app-wide WebViewCacheInterceptor. Until init is called it intercepts nothing, so the
 * WebView loads every resource itself.
 */
class WebViewCacheInterceptorInst private constructor() {

    @Volatile
    private var interceptor: WebViewCacheInterceptor? = null

    fun init(builder: WebViewCacheInterceptor.Builder) {
        interceptor = builder.build()
    }

    fun initAssetsData() {
        interceptor?.initAssetsData()
    }

    /** Only GET requests are served from the cache. */
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        request ?: return null
        if (!request.method.equals("GET", true)) return null
        return interceptor?.interceptRequest(request.url.toString(), request.requestHeaders)
    }

    fun interceptRequest(url: String?): WebResourceResponse? {
        url ?: return null
        return interceptor?.interceptRequest(url, null)
    }

    companion object {
        private val INSTANCE = WebViewCacheInterceptorInst()

        fun getInstance(): WebViewCacheInterceptorInst = INSTANCE
    }
}
