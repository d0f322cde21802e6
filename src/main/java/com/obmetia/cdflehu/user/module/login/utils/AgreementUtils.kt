/*
 * Builds the login agreement notice. It fills two document labels into a format string, tints
 * their range and makes each label open its page in an H5 view. Labels come from the Apollo config
 * when present, and every range is computed from the fixed offset 7 plus the label lengths.
 */
package com.obmetia.cdflehu.user.module.login.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.user.R

object AgreementUtils {

    fun spannableStringAgreement(content: String, activity: BaseActivity):SpannableString{
        val apolloConfig = ApolloConfigUtils.getApolloConfig(activity)
        val textLogin = "用户服务协议与交易规则"
        val textPrivacy = "个人信息保护政策"
        // content must take two string arguments. The Elvis fallbacks only apply when the config
        // or its field is null, so an empty configured label is used as it is.
        val tipsText = String.format(content, apolloConfig?.login ?: textLogin, apolloConfig?.privacy?:textPrivacy)
        val spannableString = SpannableString(tipsText)

        // With the default labels (11 and 8 characters), the tint covers 7 to 7+11+1+8 = 27.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_db322e)), 7,
            7 + (apolloConfig?.login ?: textLogin).length + 1 + (apolloConfig?.privacy?:textPrivacy).length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        // The first clickable range runs from 7 to 7 plus the login label length, which is 7 to 18
        // with the defaults.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigation.toH5(
                    "https://cdn.example/html/statement/agreement.html",
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // 去掉下划线
                ds.isUnderlineText = false
            }
        },7, (apolloConfig?.login ?: textLogin).length + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // This range starts where the first one ends, so it takes the one character before the
        // privacy label as well, 18 to 27 with the defaults.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigation.toH5(
                    "https://cdn.example/html/statement/privacy.html",
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // 去掉下划线
                ds.isUnderlineText = false
            }
        },(apolloConfig?.login ?: textLogin).length + 7,
            7 + (apolloConfig?.login ?: textLogin).length + 1 + (apolloConfig?.privacy?:textPrivacy).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return spannableString
    }
}
