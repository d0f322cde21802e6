/*
 * Shows a two-button dialog that asks the user to bind or register an account before ordering,
 * with texts chosen by isRegister. When not registering, the body text comes from remote config or
 * a built-in fallback, and the agreement phrase inside it is coloured and made tappable to open a
 * web page. Confirming dismisses the dialog and goes to verification with the customs info, while
 * cancelling only dismisses. Both buttons ignore taps that come within 800 ms of the last accepted
 * one.
 */
package com.obmetia.cdflehu.deal.common.widget

import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.BaseDialog
import com.obmetia.cdflehu.deal.R
import kotlinx.android.synthetic.main.dialog_beijing_agree_layout.*

class CDFBeijingBindDialog(context: BaseActivity, private val isRegister: Boolean, val customsInfo: CustomsInfo? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_beijing_agree_layout)
        if (isRegister) {
            tvContent.text = "须绑定您的abc北京账户后方可下单"
            tvCancel.text = "拒绝"
            tvConfirm.text = "同意绑定"
        } else {
            tvContent.text = spannableStringAgreement()
            // Without a link movement method the clickable span below would never receive taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight stops a coloured background from flashing over the phrase
            // while it is pressed.
            tvContent.highlightColor = Color.TRANSPARENT
            tvCancel.text = "拒绝"
            tvConfirm.text = "同意注册"
        }

        // 800ms 内的重复点击忽略
        val confirmView = tvConfirm
        confirmView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, with the last accepted tap at 1000 ms, a tap at 1500 ms (500 apart) is
            // ignored and one at 1900 ms (900 apart) is accepted; a Checkable view is always
            // accepted.
            if (currentTimeMillis - confirmView.lastClickTime > 800L || confirmView is Checkable) {
                confirmView.lastClickTime = currentTimeMillis
                // The dialog is closed before navigating, so it doesn't stay on screen behind the
                // verification page.
                dismiss()
                Navigation.toVerify(VerifyTypeConstants.CDF_BEIJING_MOBILE, customsInfo, "dialog")
            }
        }

        val cancelView = tvCancel
        cancelView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - cancelView.lastClickTime > 800L || cancelView is Checkable) {
                cancelView.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
    }


    private fun spannableStringAgreement(): SpannableString {
        val config = ApolloConfigUtils.getApolloConfig(context)
        val string = config?.loginTextForBeijing ?: "根据北京跨境商户要求，需要为您注册abc北京账号后方可下单。请您阅读abc会员购用户服务协议全部条款，未注册的手机号将自动创建账号。"
        val mUserAgreement = config?.userTextForBeijing ?: "用户服务协议"
        // If the configured text lacks the phrase, indexOf gives -1 and the text is returned
        // without spans.
        val startPos = string.indexOf(mUserAgreement)
        // The end is exclusive: a phrase starting at 10 with length 6 spans positions 10 to 15.
        val endPos = startPos + mUserAgreement.length
        val spannableString = SpannableString(string)
        if (startPos < 0) return spannableString

        //ColorSpan是用来对文字设置前景色的
        val userAgreecolor = ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.color_db322e))
        spannableString.setSpan(userAgreecolor, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        //ClickableSpan是用点击相应的
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigation.toH5("https://app-cdn.example/html/statement/user-service-agreement-beijing.html", false)
            }

            //设置是否有下划线
            override fun updateDrawState(ds: TextPaint) {
                // Removes the underline that clickable spans draw by default, so only the colour
                // marks the link.
                ds.isUnderlineText = false
            }

        }, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spannableString
    }
}
