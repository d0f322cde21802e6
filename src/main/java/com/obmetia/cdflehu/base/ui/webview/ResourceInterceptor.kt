package com.obmetia.cdflehu.base.ui.webview

/**
 * Decides per URL whether WebViewCacheInterceptor may serve that request from its cache.
 */
fun interface ResourceInterceptor {
    fun interceptor(url: String): Boolean
}
