/*
 * Hosts a slider captcha in a centered XPopup popup: onCreate builds an SmCaptchaWebView,
 * configures it through SmOption and appends it to the layout's linearLayout. The web view's
 * ResultListener passes results out through two optional callbacks, which callers set with
 * chainable setters that return the dialog. Both callbacks are read only when their event fires,
 * so they may be set any time before the user passes or closes the captcha.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.content.Context
import android.util.Log
import android.widget.LinearLayout
import com.obmetia.cdflehu.base.R
import com.ishumei.sdk.captcha.SmCaptchaWebView
import com.lxj.xpopup.core.CenterPopupView

class AntiFraudDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.anti_fraud_dialog

    override fun onCreate() {
        super.onCreate()
        val linearLayout = findViewById<LinearLayout>(R.id.linearLayout)
        val smCaptchaWebView = SmCaptchaWebView(context)
        smCaptchaWebView.clearCache(true)
        // Height is two thirds of maxWidth with the integer division done first, e.g. maxWidth
        // 1000 gives 1000 / 3 = 333, then times 2 = 666 pixels; width fills the parent.
        smCaptchaWebView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            maxWidth / 3 * 2
        )
        smCaptchaWebView.initWithOption(
            SmCaptchaWebView.SmOption().apply {
                organization = "YOUR_ORGANIZATION"
                appId = "YOUR_APP_ID"
                captchaHtml = "https://castatic.fengkongcloud.com/pr/v1.0.4/index.html"
                tipMessage = "向右滑动滑块完成验证"
                channel = "Android"
            },
            object : SmCaptchaWebView.ResultListener {
                override fun onReady() {
                    Log.i("TAG", "onReady")

                }

                override fun onError(code: Int) {
                    Log.i("TAG", "code:$code")
                }

                override fun onSuccess(rid: CharSequence?, pass: Boolean) {
                    Log.d("TAG", "onSuccess rid:$rid pass:$pass")
                    // A completed but failed check calls nothing; only pass = true reaches
                    // antiFraudCallBack, and a null rid would arrive as the text "null".
                    if (pass) {
                        antiFraudCallBack?.invoke(rid.toString(), this@AntiFraudDialog)
                    }
                }

                override fun onClose() {
                    // The caller's close callback runs before doAfterDismiss is called.
                    antiFraudCloseCallBack?.invoke()
                    doAfterDismiss()

                }
            })
        linearLayout.addView(smCaptchaWebView)
    }

    private var antiFraudCallBack: ((captchaId: String, dialog: AntiFraudDialog) -> Unit)? = null

    fun setCallBack(antiFraudCallBack: (captchaId: String, dialog: AntiFraudDialog) -> Unit): AntiFraudDialog {
        this.antiFraudCallBack = antiFraudCallBack
        return this
    }

    private var antiFraudCloseCallBack:( () -> Unit)? = null
    fun setAntiFraudCloseCallBack(callBack: () -> Unit): AntiFraudDialog {
        this.antiFraudCloseCallBack = callBack
        return this
    }
}
