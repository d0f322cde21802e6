/*
 * Shows a bundled local payment page in a WebView, appending the payParam extra to its URL. It
 * closes itself when the page reaches the backUrl or frontUrl extras. Page loads and resource
 * requests both pass through processUrl, which hands "upwrp:" links to an external app while the
 * activity is not paused and finishes on the return addresses. isOnPause, set in onResume and
 * onPause, is the state that gates that external launch. Downloads are sent to a browser, and Back
 * walks the WebView history before closing.
 */
package com.obmetia.cdflehu.base.ui.unionpay

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.unionpay_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common/unionpay")
class UnionPayActivity : BaseActivity() {
    // 是否 Activity.onPause()
    var isOnPause = false
    /**
     * payParam is appended to this query as-is, with no encoding.
     */
    val webUrl = "file:///android_asset/pay/unionpay.html?payParam="

    val mTAG = "UnionPay"

    var payParam = ""
    var backUrl = ""
    var frontUrl = ""


    override fun getLayoutId(): Int {
        return R.layout.unionpay_activity
    }

    override fun setContentView() {
        // A missing bundle or key yields "", which the isEmpty check below treats as an error.
        payParam = intent.extras?.getString("payParam","")?:""
        backUrl = intent.extras?.getString("backUrl","")?:""
        frontUrl = intent.extras?.getString("frontUrl","")?:""

        // The error dialog does not stop setup: the page still loads with an empty payParam, and
        // the screen closes only through the dialog's negative button.
        if(payParam.isEmpty()){
            val errorDialog = CommonDialog(this,
                getString(R.string.pay_params_error),
                getString(R.string.known))
            errorDialog.setNegativeClick {
                finish()
            }
            errorDialog.show()
        }

        setContentView(getLayoutId())
        // imgBack and bridgeWebView come from the synthetic layout binding, so they can be used
        // only after setContentView above.
        imgBack.setOnClickListener { view ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        initWebViewSetting()
        processDownloadListener()
        // This replaces the WebView's client, so processUrl sees every navigation from here on.
        processSchemeUrl()
        val newUnionPayUrl = webUrl + payParam
        bridgeWebView.loadUrl(newUnionPayUrl)
        SensorsDataAutoTrackHelper.loadUrl2(bridgeWebView, newUnionPayUrl)
    }

    private fun processDownloadListener() {
        //下载链接交给浏览器打开
        bridgeWebView.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }

    private fun processSchemeUrl() {
        //拦截重写url
        bridgeWebView.webViewClient = object : WebViewClient() {
            // Non-empty URLs first go to processUrl for its side effects, an external launch or
            // finish; either way, the WebView is then left to handle the load.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url.isNullOrEmpty()) {
                    return false
                }
                return if (processUrl(url)) {
                    false
                } else super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                // Subresource requests are checked too, so a return address in any request URL
                // closes the screen; null lets the WebView fetch as usual.
                return if (processUrl(request.url.toString())) {
                    null
                } else super.shouldInterceptRequest(view, request)
            }
        }
    }


    /**
     * 配置WebView
     */
    private fun initWebViewSetting() {
        bridgeWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // This second assignment overrides the first, so the effective mode is compatibility.
        bridgeWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        bridgeWebView.settings.useWideViewPort = true
        bridgeWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        bridgeWebView.settings.javaScriptEnabled = true
        bridgeWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        bridgeWebView.settings.domStorageEnabled = true
        bridgeWebView.settings.blockNetworkImage = false
        bridgeWebView.settings.loadsImagesAutomatically = true
        bridgeWebView.settings.databaseEnabled = true
    }


    /**
     * 跳转到银联app
     */
    private fun intentUnionPayApp(url: String) {
        // The external app is started only while this screen is in front; matching URLs that
        // arrive after onPause are dropped.
        if (!isOnPause) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Exception) {

            }
        }
    }

    fun processUrl(url: String): Boolean {
        // 拦截处理链接产生的问题
        if(url.startsWith("upwrp:")){
            intentUnionPayApp(url)
        }
        // 完成支付后返回
        else if(backUrl.isNotEmpty() && url.contains(backUrl)){
            finish()
        }
        // 前台回跳地址，直接返回
        else if(frontUrl.isNotEmpty() && url.contains(frontUrl)){
            finish()
        } else{
            return false
        }
        return true
    }

    override fun onResume() {
        // The flag is cleared before super.onResume, so a URL arriving during resume is not
        // blocked.
        isOnPause = false
        super.onResume()
    }
    override fun onPause() {
        isOnPause = true
        super.onPause()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back with history steps back and consumes the key; without history it finishes but still
        // returns false, as do all other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bridgeWebView.canGoBack()) {
                bridgeWebView.goBack()
                return true
            } else {
                finish()
            }
        }
        return false
    }
}
