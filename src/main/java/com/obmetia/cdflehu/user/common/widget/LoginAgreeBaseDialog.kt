/*
 * Dialog asking the user to accept the login agreements. It shows the agreement text with
 * clickable spans built by AgreementUtils. Cancel only closes the dialog, while Confirm calls
 * LoginAgreeCallBack.onConfirm and then closes it.
 */
package com.obmetia.cdflehu.user.common.widget

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.BaseDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.login.utils.AgreementUtils

class LoginAgreeBaseDialog(context: BaseActivity, var callBack: LoginAgreeCallBack) :
    BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.panel_login_agree)
        initAgree()
        findViewById<TextView>(R.id.tvCancel).apply {
            this.setOnClickListener {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvConfirm).apply {
            this.setOnClickListener {
                callBack.onConfirm()
                dismiss()
            }
        }
    }

    private fun initAgree() {
        // If activity is null, the text view keeps its layout text and gets no link handling.
        this.activity?.also { activity ->
            val string = activity.resources.getString(R.string.login_panel_agree)
            val stringLogin = AgreementUtils.spannableStringAgreement(string, activity)
            findViewById<TextView>(R.id.tvContent).apply {
                this.setText(stringLogin)
                // LinkMovementMethod makes the spans in the text respond to taps. A highlight
                // color of 0 is transparent, so tapped links show no highlight background.
                this.movementMethod = LinkMovementMethod.getInstance()
                this.highlightColor = 0
            }
        }
    }

    /**
     * Only the Confirm button invokes it, once per tap, and always before the dialog is dismissed.
     */
    interface LoginAgreeCallBack {
        fun onConfirm()
    }

}
