/*
 * Consent dialog shown on splash that the user can't dismiss. It shows the agreement text with two
 * tappable phrases that open H5 pages. Both buttons call SplashAgreeCallBack first, then dismiss,
 * then report the click to Sensors analytics.
 */
package com.obmetia.cdflehu.module.splash.view

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.R
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SplashAgreeDialog(context: BaseActivity, var callBack: SplashAgreeCallBack) :
    BaseDialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splah_agree_dialog)
        initAgree()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            callBack.onCancel()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            callBack.onConfirm()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // With this set, back and touches outside don't close the dialog. The user must tap one of
        // the two buttons, so one callback always runs.
        setCancelable(false)
    }


    private fun initAgree() {
        activity.let {
            val content = it.resources.getString(R.string.splash_dialog_agree)
            val spannableString = spannableStringAgreement(content)
            findViewById<TextView>(R.id.tvContent).text = spannableString
            // ClickableSpan.onClick only gets touches when a LinkMovementMethod is set. The
            // transparent highlight hides the tap background.
            findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.tvContent).highlightColor = Color.TRANSPARENT
        }
    }

    private fun spannableStringAgreement(content: String): SpannableString {
        // Both offsets need the phrases to appear exactly in splash_dialog_agree, since indexOf
        // returns -1 otherwise. The first phrase is 11 chars long and the second is 8.
        val startUrl = content.indexOf("用户服务协议与交易规则")
        val userUrl = content.indexOf("个人信息保护政策")
        val spannableString = SpannableString(content)
        // BaseDialog.activity is non-null, so no null check is needed here.
        val color = ContextCompat.getColor(activity, R.color.color_db322e)
        val foregroundColorSpan = ForegroundColorSpan(color)
        // The colour covers the first phrase through the end of the second, including the text
        // between them. Example: if startUrl is 10 and userUrl is 22, the colour spans 10 to 30.
        spannableString.setSpan(
            foregroundColorSpan,
            startUrl,
            userUrl + 8,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigation.toH5("https://cdn.example/html/statement/agreement.html", false)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                // This doesn't call super, so the span adds no underline or link colour, and the
                // red from the ForegroundColorSpan stays.
                ds.isUnderlineText = false
            }
        }, startUrl, startUrl + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigation.toH5("https://cdn.example/html/statement/privacy.html", false)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, userUrl, userUrl + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }


    /**
     * Each button calls one of these methods once, and it runs before the dialog dismisses.
     */
    interface SplashAgreeCallBack {
        fun onCancel()
        fun onConfirm()
    }


}
