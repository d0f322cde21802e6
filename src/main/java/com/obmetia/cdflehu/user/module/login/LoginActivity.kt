/*
 * Drives phone-number and SMS-code login. Text watchers enable or disable the buttons. The code
 * button first gets a client token through device login when none is stored, then requests a code.
 * The login button needs the agreement checkbox ticked before it calls the view model. Results
 * come back as LiveData through the observers in initDataObserver. These start a 60-second resend
 * countdown, finish on success after tracking and an optional password-setup screen, and retry
 * login with a risk-control rid from the anti-fraud dialog. onDestroy posts LOGIN_FAIL whenever
 * the user is still not logged in.
 */
package com.obmetia.cdflehu.user.module.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.widget.LoginAgreeBaseDialog
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.module.login.utils.AgreementUtils
import com.obmetia.cdflehu.user.module.login.vm.LoginViewModel
import com.obmetia.cdflehu.user.module.password.SetPasswordActivity
import kotlinx.android.synthetic.main.login_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/login")
class LoginActivity : BaseVMActivity<LoginViewModel>(), TextWatcher {

    override fun getLayoutId() = R.layout.login_activity

    override fun initView() {
        super.initView()
        // The refer page name replaces mReferPageName only when it is non-empty, so a missing or
        // empty extra keeps the inherited value.
        val referPageName = intent.extras?.getString("refer_page_name")

        if (!referPageName.isNullOrEmpty()) {
            mReferPageName = referPageName
        }

        // The account-login entry shows only when the cached config's passwordLogin is exactly 1.
        // A null config also hides it.
        startAccount.visibility = if(ApolloConfigUtils.cacheConfig?.passwordLogin == 1) View.VISIBLE else View.GONE

        UserTrack.loginButtonClick(this)
        imgBack.setOnClickListener {
            finish()
        }

        edName.addTextChangedListener(this)
        edCode.addTextChangedListener(this)

        startAccount.setOnClickListener {
            // 防止重复点击
            val now = System.currentTimeMillis()
            // This debounce is shared by all three buttons, with different windows. For example,
            // taps at 0 ms and 500 ms here launch once, because 500 is not above 800. Checkable
            // views skip the window.
            if (now - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = now
                val intent = Intent(this, LoginAccountActivity::class.java)
                // All extras are forwarded, so the account screen receives the same refer and
                // "from" values that this screen got.
                if(this.intent.extras != null) { // 传递refer属性
                    intent.putExtras(this.intent.extras)
                }
                startActivity(intent)
            }
        }
        tvGetVerificationCode.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 1500 || it is Checkable) {
                it.lastClickTime = now
                val phone = edName.text.toString()
                // Only the length is checked here. Any 11-character input passes on to the
                // request.
                if (phone.length != 11) {
                    "请输入正确手机号".showToast(this, 0)
                    return@setOnClickListener
                }
                // With no client token, device login runs first. Its observer stores the token and
                // then sends the code, so the user needs only one tap.
                if (TextUtils.isEmpty(UserManager.clientToken)) {
                    mViewModel.getDeviceLogin()
                } else {
                    mViewModel.sendMobileCode(phone)
                }
            }
        }
        btnLogin.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 1500 || it is Checkable) {
                it.lastClickTime = now
                // An unticked agreement opens the dialog. Confirming it ticks the box and logs in.
                // Otherwise no request is sent.
                if (!checkAgree.isChecked) {
                    LoginAgreeBaseDialog(this@LoginActivity, object :
                        LoginAgreeBaseDialog.LoginAgreeCallBack {
                        override fun onConfirm() {
                            checkAgree.isChecked = true
                            mobileLogin()
                        }
                    }).show()
                } else {
                    mobileLogin()
                }
            }

        }
    }

    override fun initData() {
        initAgree()
    }

    /**
     * rid is null for a normal login and is set only by the anti-fraud retry. The loading
     * indicator is shown before the request is sent.
     */
    fun mobileLogin(rid: String? = null) {
        showDefaultLoading()
        mViewModel.mobileLogin(
            UserReq(
                verificationCode = edCode.text.toString(),
                mobileNo = edName.text.toString(),
                userAgent = UserManager.getUserAgentEntity(),
                rid = rid,
                deviceId = AntiFraudManager.getDeviceId()
            ), 1
        )
    }

    private fun initAgree() {
        tvAgree.text = AgreementUtils.spannableStringAgreement(
            resources.getString(R.string.login_hint_agree), this
        )
        // LinkMovementMethod is needed for the agreement's clickable spans to react to taps. The
        // transparent highlight hides the tap flash.
        tvAgree.movementMethod = LinkMovementMethod.getInstance()
        tvAgree.highlightColor = Color.TRANSPARENT
    }

    override fun initDataObserver() {
        mViewModel.deviceLoginResp.observe(this) {
            it?.let {
                // A null access token is stored as an empty string. The phone number is read from
                // the field again when the response arrives, not when the button was tapped.
                UserManager.putClientToken(
                    it.accessToken ?: "", it.userAgent, it.userId
                )
                mViewModel.sendMobileCode(edName.text.toString())
            }
        }

        mViewModel.mobileCodeResp.observe(this) {
            // A null response is ignored. On success the phone field and code button stay locked
            // until the countdown's onFinish unlocks them.
            if (it != null) {
                UserTrack.codeResult(this, 1,"")
                countDownTimer.start()
                edCode.requestFocus()
                edName.isEnabled = false
                tvGetVerificationCode.isEnabled = false
            }
        }

        mViewModel.mobileLoginResp.observe(this) {
            it?.let {
                // The password-setup screen opens only for a new user when password login is
                // enabled in the config. Login finishes the same way in either case.
                if (it.isNewUser == true && ApolloConfigUtils.cacheConfig?.passwordLogin == 1) {
                    startActivity(Intent(this, SetPasswordActivity::class.java).apply {
                        putExtras(Bundle().apply { putBoolean("isNewUser", true) })
                    })
                }
                SensorsManager.login(UserManager.userId)
                UserManager.bindAccount(UserManager.userId)
                UserTrack.userRegister(this, if (it.isNewUser == true) "注册" else "登录", 1, "")
                finish()
                // The event carries the caller's "from" extra, or an empty string when there is
                // none.
                EventBusUtils.notifyEvent(EventType.LOGIN_SUCCESS, "",
                    intent.extras?.getString("from", "") ?: "")
            }
        }

        mViewModel.loadState.observe(this) {
            // Code -1001 clears the stored user state. Code -10020 opens the risk-control dialog
            // and clears the error hint first.
            if (it.restFulCode == -1001) {
                UserManager.clear()
            }
            if (it.restFulCode == -10020) {//风控验证
                tvErrorHint.text = ""
                DialogHelper.showDialog(AntiFraudDialog(this).setCallBack { rid, dialog ->
                    dialog.dismiss()
                    // An empty rid only dismisses the dialog. A non-empty rid repeats the login
                    // with the same phone and code.
                    if (rid.isNotEmpty()) {
                        mobileLogin(rid)
                    }
                })
            }
        }
    }

    override fun showError(msg: String, key: String) {
        // The key names the request that failed, so tracking records a code-send or login failure
        // accordingly.
        when (key) {
            "sendMobileCode" -> {
                UserTrack.codeResult(this, 0, msg)
            }
            "mobileLogin" -> {
                UserTrack.userRegister(this, "", 0, msg)
                UserTrack.loginError(msg)
            }
        }
        // Device-login failures are not written to the hint. Every other failure replaces the hint
        // text.
        if (key != "getDeviceLogin") {
            tvErrorHint.text = msg
        }
    }

    /**
     * The timer counts down 60 s in 1 s ticks. The remaining time is shown in whole seconds by
     * integer division, for example 59400 ms gives 59.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tvGetVerificationCode.text =
                resources?.getString(R.string.login_get_verification_code_repeat)
                    ?.format(millisUntilFinished / 1000)
        }

        override fun onFinish() {
            tvGetVerificationCode.text =
                resources?.getString(R.string.login_get_verification_code)
            edName.isEnabled = true
            tvGetVerificationCode.isEnabled = true
        }
    }

    override fun onRestart() {
        super.onRestart()
        // When the activity returns to the foreground with a user already logged in, this screen
        // closes itself.
        if (UserManager.isLogin) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LOGIN_FAIL is posted on any destroy that happens while not logged in, including when the
        // user presses back. The timer is cancelled so it cannot update views after destruction.
        if(!UserManager.isLogin) {
            EventBusUtils.notifyEvent(EventType.LOGIN_FAIL, "",
                intent.extras?.getString("from", "") ?: "")
        }
        countDownTimer.cancel()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Both fields share this watcher, so both buttons are re-evaluated after each edit in
        // either field.
        val phoneLength = edName.text.length
        // Login is enabled only for an 11-character phone number and a 6-character code.
        btnLogin.isEnabled = (phoneLength == 11 && edCode.text.length == 6)
        // Checking edName.isEnabled keeps the code button disabled during the countdown, even
        // while the user types the code. Its text colour follows the phone length alone.
        tvGetVerificationCode.isEnabled = phoneLength == 11 && edName.isEnabled
        tvGetVerificationCode.setTextColor(
            ContextCompat.getColor(
                this, if (phoneLength == 11)
                    R.color.color_777777
                else R.color.color_dddddd
            )
        )
    }

    override fun getPageName(): String {
        return "login"
    }
}
