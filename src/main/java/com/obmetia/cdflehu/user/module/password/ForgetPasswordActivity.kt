/*
 * Runs the first step of a password reset on the login layout. The code button checks the mobile,
 * then calls forgetPassword, first getting a device token if there is no client token.
 * forgetPassword's token drives sendMobileCode, whose reply locks the number field and starts a
 * 60-second countdown. The next button verifies the typed code against the remembered number and
 * token, and a good reply opens SetPasswordActivity with the reset extras. Errors end the loading
 * and show in tvErrorHint, and a RESET_PASSWORD_SUCCESS event closes the screen.
 */
package com.obmetia.cdflehu.user.module.password

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.password.vm.PasswordViewModel

/**
 * Forgotten password, step one: checks the mobile by SMS code, then opens [SetPasswordActivity] to reset it.
 */
class ForgetPasswordActivity : BaseVMActivity<PasswordViewModel>() {

    /**
     * Shares the login screen's layout; initView hides its agreement and account views and
     * relabels btnLogin as the next button.
     */
    override fun getLayoutId(): Int = R.layout.login_activity

    override fun getPageName(): String = "forget_password"

    /** The mobile the code was requested for, and the token forgetPassword issued for it. */
    private var mobileNo: String? = null
    private var accessToken: String? = null

    /**
     * Built when the first code is sent and restarted, not rebuilt, for later codes.
     */
    private var countDownTimer: CountDownTimerUtils? = null

    private val edName by lazy { findViewById<EditText>(R.id.edName) }
    private val edCode by lazy { findViewById<EditText>(R.id.edCode) }
    private val tvGetVerificationCode by lazy { findViewById<TextView>(R.id.tvGetVerificationCode) }
    private val tvErrorHint by lazy { findViewById<TextView>(R.id.tvErrorHint) }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.checkAgree)?.visibility = View.GONE
        findViewById<View>(R.id.tvAgree)?.visibility = View.GONE
        findViewById<View>(R.id.startAccount)?.visibility = View.GONE
        findViewById<ImageView>(R.id.imgBack)?.setOnClickListener { finish() }
        val btnNext = findViewById<TextView>(R.id.btnLogin)
        btnNext.text = "下一步"

        tvGetVerificationCode.singleClick(1500) {
            val phone = edName.text.toString()
            // Only the length is checked: a 10-character entry is rejected, and any 11 characters
            // go to the server.
            if (phone.length != 11) {
                "请输入正确手机号".showToast(this, 0)
                return@singleClick
            }
            // Clears text left by an earlier showError before the new request starts.
            tvErrorHint.text = ""
            showDefaultLoading()
            // Without a client token, device login runs first; its observer then starts the reset.
            if (TextUtils.isEmpty(UserManager.clientToken)) {
                mViewModel.getDeviceLogin()
            } else {
                mViewModel.forgetPassword(phone)
            }
        }
        btnNext.singleClick(1500) {
            val code = edCode.text.toString()
            val mobile = mobileNo
            val token = accessToken
            // The code is checked against the number it was sent to, not whatever is typed now.
            if (mobile == null || token == null) {
                "请先获取验证码".showToast(this, 0)
                return@singleClick
            }
            if (code.isEmpty()) {
                "请输入验证码".showToast(this, 0)
                return@singleClick
            }
            showDefaultLoading()
            mViewModel.verifyMobileCode(mobile, code, token)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Reached only on the device-login path; the phone is read again from edName when the
        // reply arrives, not taken from the tap.
        mViewModel.deviceLoginResp.observe(this) {
            it?.let {
                UserManager.putClientToken(it.accessToken ?: "", it.userAgent, it.userId)
                mViewModel.forgetPassword(edName.text.toString())
            }
        }
        mViewModel.forgetPasswordLiveData.observe(this) {
            val token = it?.accessToken
            // An empty token ends the flow with the loading hidden; this observer sets no message.
            if (token.isNullOrEmpty()) {
                hideDefaultLoading()
                return@observe
            }
            // The number is kept only once the server issued a token for it, and the next button
            // verifies against this value.
            mobileNo = edName.text.toString()
            accessToken = token
            // mobileNo was just set from a non-null String, so the !! cannot fail here.
            mViewModel.sendMobileCode(mobileNo!!, token)
        }
        mViewModel.mobileCodeLiveData.observe(this) {
            hideDefaultLoading()
            // A null reply only hides the loading; the field stays editable and no countdown
            // starts.
            it ?: return@observe
            // Locked so the field keeps matching mobileNo until the countdown's finish delegate
            // unlocks it.
            edName.isEnabled = false
            edCode.requestFocus()
            // The tick text shows whole seconds left, e.g. a tick with 42300 ms remaining shows
            // 42, since millis / 1000 rounds down.
            if (countDownTimer == null) {
                countDownTimer = CountDownTimerUtils.getCountDownTimer(this)
                    .setMillisInFuture(60000L)
                    .setCountDownInterval(1000L)
                    .setOnCreateDelegate { tvGetVerificationCode.isEnabled = false }
                    .setTickDelegate { millis ->
                        tvGetVerificationCode.text =
                            resources.getString(R.string.login_get_verification_code_repeat2).format(millis / 1000)
                    }
                    .setFinishDelegate {
                        // Reverses the create delegate and the field lock, so the user can change
                        // the number and ask for a new code.
                        tvGetVerificationCode.text = resources.getString(R.string.verification_code_repeat)
                        tvGetVerificationCode.isEnabled = true
                        edName.isEnabled = true
                    }
                countDownTimer?.start()
            } else {
                countDownTimer?.reStart(60000L)
            }
        }
        mViewModel.verifyMobileCodeLiveData.observe(this) {
            hideDefaultLoading()
            // A null reply only hides the loading and stays on this screen.
            it ?: return@observe
            // SetForgetPasswordFragment reads bindKey, mobileNo and accessToken from these extras.
            startActivity(Intent(this, SetPasswordActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putBoolean("isResetPassword", true)
                    putString("bindKey", it.bindKey)
                    putString("mobileNo", mobileNo)
                    // Prefers the token from the verify reply and falls back to the forgetPassword
                    // token when that reply carries none.
                    putString("accessToken", it.accessToken ?: accessToken)
                })
            })
        }
    }

    /**
     * An error reported here ends the loading started by either button and shows the message under
     * the form.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        hideDefaultLoading()
        tvErrorHint.text = msg
    }

    /** A finished reset sends the user back to the login screen. */
    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        if (event.eventType == EventType.RESET_PASSWORD_SUCCESS) {
            finish()
        }
    }
}
