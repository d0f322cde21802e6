package com.obmetia.cdflehu.base.ui.webview

import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import android.view.ViewGroup
import com.obmetia.cdflehu.base.ui.jsbridge.AppWebView
import java.util.LinkedList

/**
 * Pool of pre-created AppWebViews, so a web page does not pay for WebView start-up when it opens.
 * Pooled views live on a MutableContextWrapper over the application and are switched to the
 * caller's context when handed out.
 */
object OdysManager {

    private var application: Application? = null

    private val pool = LinkedList<AppWebView>()

    fun init(app: Application) {
        application = app
    }

    /**
     * Creates WebViews until the pool holds count of them. Runs on the main thread only, as
     * WebViews must; does nothing before init.
     */
    fun preCreate(count: Int) {
        val app = application ?: return
        if (Looper.myLooper() != Looper.getMainLooper()) return
        while (pool.size < count) {
            pool.add(AppWebView(MutableContextWrapper(app)))
        }
    }

    /**
     * Hands out a pooled WebView (or a new one when the pool is empty) bound to context, then tops
     * the pool up to keepReady views for the next page.
     */
    fun fetchCacheAppWebView(context: Context, keepReady: Int): AppWebView {
        val webView = pool.poll()?.also {
            (it.context as? MutableContextWrapper)?.baseContext = context
        } ?: AppWebView(MutableContextWrapper(context))
        preCreate(keepReady)
        return webView
    }

    /**
     * Detaches and destroys a WebView a page is done with, first pointing it back at context (the
     * application context) so the finished page is not kept alive by it.
     */
    fun destroyAppWebView(webView: AppWebView?, context: Context) {
        webView ?: return
        (webView.context as? MutableContextWrapper)?.baseContext = context
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.webViewBackCall = null
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }
}
