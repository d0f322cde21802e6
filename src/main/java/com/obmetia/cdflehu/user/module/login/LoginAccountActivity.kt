/*
 * Runs the username and password sign-in screen. Tapping login shows a loading view. If no client
 * token is stored yet, it first requests a device login, and that observer stores the token and
 * then calls sendLogin; otherwise sendLogin is called directly. A successful mobileLoginResp hides
 * loading, registers the user id with analytics, crash reporting and account binding, closes the
 * screen and posts LOGIN_SUCCESS carrying the launching intent's "from" extra. A loadState code of
 * -10020 opens an anti-fraud dialog, whose rid is sent with a repeated login, and showError shows
 * failures in tvErrorHint.
 */
package com.obmetia.cdflehu.user.module.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.EditTextUtils
import com.obmetia.cdflehu.base.util.SHAUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.track.UserTrack
import com.obmetia.cdflehu.user.module.login.vm.LoginViewModel
import com.obmetia.cdflehu.user.module.password.ForgetPasswordActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.bugly.crashreport.CrashReport

/**
 * Registers itself as the TextWatcher on both input fields, so afterTextChanged rechecks whether
 * the login button is enabled after every edit.
 */
class LoginAccountActivity : BaseVMActivity<LoginViewModel>(), TextWatcher {

    override fun getLayoutId(): Int = R.layout.login_account_activity

    override fun initView() {
        super.initView()
        val imgBack =findViewById<AppCompatImageView>(R.id.imgBack)
        imgBack.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        btnLogin.setOnClickListener {
            // Ignore repeated taps within 1500 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnLogin.lastClickTime > 1500L || btnLogin is Checkable) {
                // The time is recorded only for accepted taps, so the window counts from the last
                // tap that actually ran.
                btnLogin.lastClickTime = currentTimeMillis
                showDefaultLoading()
                // An empty clientToken sends the device-login request first, and its observer
                // continues with sendLogin. The loading view shown above stays up across both
                // requests.
                if (TextUtils.isEmpty(UserManager.clientToken)) {
                    mViewModel.getDeviceLogin()
                } else {
                    sendLogin()
                }
            }
            // Tracking runs for every tap, including ignored ones.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val tvForgetPassword = findViewById<TextView>(R.id.tvForgetPassword)
        tvForgetPassword.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Uses the same throttle as login but with an 800 ms window. For example, a second tap
            // 500 ms after the first is dropped.
            if (currentTimeMillis - tvForgetPassword.lastClickTime > 800L || tvForgetPassword is Checkable) {
                tvForgetPassword.lastClickTime = currentTimeMillis
                UserTrack.forgetPasswordButtonClick(this)
                startActivity(Intent(this, ForgetPasswordActivity::class.java))
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val tvCode = findViewById<TextView>(R.id.tvCode)
        tvCode.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvCode.lastClickTime > 800L || tvCode is Checkable) {
                tvCode.lastClickTime = currentTimeMillis
                finish()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<EditText>(R.id.edName).addTextChangedListener(this)
        findViewById<EditText>(R.id.edPassword).addTextChangedListener(this)
        // Copy and paste are disabled on the password field only.
        EditTextUtils.disableCopyAndPaste(findViewById<EditText>(R.id.edPassword))
        findViewById<CheckBox>(R.id.checkPassword).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                findViewById<EditText>(R.id.edPassword).transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.edPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the password after the transformation method
            // changes.
            findViewById<EditText>(R.id.edPassword).setSelection(findViewById<EditText>(R.id.edPassword).text.length)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.deviceLoginResp.observe(this, Observer {
            it?.let {
                // A null accessToken is stored as an empty string.
                UserManager.putClientToken(
                    it.accessToken ?: "",
                    it.userAgent,
                    it.userId
                )
                // Continues straight into the account login once the device token is stored.
                sendLogin()
            }
        })
        mViewModel.mobileLoginResp.observe(this, Observer {
            it?.let {
                hideDefaultLoading()
                // The user id is read from UserManager, not from the login response.
                val userId = UserManager.userId
                SensorsManager.login(userId)
                CrashReport.setUserId(userId)
                UserManager.bindAccount(userId)
                UserTrack.userRegister(this, "登录", 1, "")
                finish()
                // The last argument is the launching intent's "from" extra. It is an empty string
                // when the intent, the extras or the key is missing.
                EventBusUtils.notifyEvent(EventType.LOGIN_SUCCESS, "",intent?.extras?.getString("from","")?:"")
            }
        })
        mViewModel.loadState.observe(this, Observer {
            when (it.restFulCode) {
                -10020 -> {
                    // Clears any earlier error text before the dialog appears.
                    findViewById<TextView>(R.id.tvErrorHint).text = ""
                    DialogHelper.showDialog(
                        AntiFraudDialog(this).setCallBack { rid, dialog ->
                            dialog.dismiss()
                            // An empty rid only closes the dialog and sends nothing.
                            if (rid.isNotEmpty()) {
                                sendLogin(rid)
                            }
                        })
                }
            }
        })
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Enabled only when the name has at least 5 characters and the password at least 8. For
        // example, a 4-character name keeps the button disabled whatever the password.
        findViewById<Button>(R.id.btnLogin).isEnabled =
            findViewById<EditText>(R.id.edName).text.length > 4 && findViewById<EditText>(R.id.edPassword).text.length > 7
    }

    /**
     * rid is null for an ordinary login and holds the anti-fraud dialog's value on a retry.
     */
    fun sendLogin(rid: String? = null) {
        mViewModel.mobileLogin(
            UserReq(
                userName = findViewById<EditText>(R.id.edName).text.toString(),
                userAgent = UserManager.getUserAgentEntity(),
                password = SHAUtils.encryptHmacSHA512(
                    findViewById<EditText>(R.id.edPassword).text.toString().toByteArray(),
                    SHAUtils.getHmacSha512Key()
                ),
                deviceId = AntiFraudManager.getDeviceId(),
                rid = rid
            ), 2
        )
    }

    override fun getPageName(): String {
       return  "login"
    }

    override fun showError(msg: String, key: String) {
        // Only errors keyed userPasswordLogin are reported to tracking. Every error hides the
        // loading view and shows its message.
        if (key == "userPasswordLogin") {
            UserTrack.userRegister(this, "", 0, msg)
            UserTrack.loginError(msg)
        }
        hideDefaultLoading()
        findViewById<TextView>(R.id.tvErrorHint).text = msg
    }
}
