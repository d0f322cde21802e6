/*
 * Binds a phone number to the account, or changes it, using an SMS verification code. Text
 * watchers enable the confirm button only when the number has 11 characters and the code has 6. A
 * successful code request starts a 60-second countdown that locks the number field and the code
 * button. On confirm, the screen sends a first-time bind when no bindKey extra is present and a
 * change request otherwise. A non-null bind result saves the number through UserManager, posts
 * MOBILE_BIND_SUCCESS and shows a dialog that closes the screen, while errors are written to
 * tvErrorHint.
 */
package com.obmetia.cdflehu.user.module.bind

import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.DefaultTextDialog
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileBindReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileChangeReq
import com.obmetia.cdflehu.user.module.bind.vm.MobileBindViewModel
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import kotlinx.android.synthetic.main.mobile_bind_activity.*

/*手机号绑定*/
class MobileBindActivity : BaseVMActivity<MobileBindViewModel>() {

    // True only while the countdown runs, between its create and finish delegates; the clear
    // button checks it.
    var isCode = false
    // Set when confirm is tapped and read again when the bind result arrives, so the number saved
    // is the one that was submitted.
    var mobileNo: String? = null
    // Read from the "bindKey" intent extra in initView; null or empty selects a first-time bind,
    // any other value selects a change.
    @JvmField
    var bindKey: String? = null
    private val layoutId = R.layout.mobile_bind_activity

    /*弹框*/
    private val changePasswordPanel by lazy {
        // Built lazily, so it exists only after the first success; its callback finishes the
        // activity.
        DefaultTextDialog(this, content = "手机号绑定成功")
            .setCallBack {
                finish()
            }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView() {
        super.initView()

        imgBack.setOnClickListener {
            finish()
        }
        bindKey = intent.getStringExtra("bindKey")
        edName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = edName.text.length
                // Both fields are checked because either watcher may run last; for example, an
                // 11-character number with a 5-character code keeps confirm disabled.
                buttonConfirm.isEnabled = length == 11 &&  edCode.text.length == 6
                tvGetVerificationCode.isEnabled = length == 11
                tvGetVerificationCode.setTextColor(
                    ContextCompat.getColor(
                        this@MobileBindActivity,
                        if (length == 11) R.color.color_777777 else R.color.color_dddddd
                    )
                )

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        edCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Uses the same rule as the number watcher, so the order in which the fields are
                // filled does not matter.
                buttonConfirm.isEnabled = edName.text.length == 11 && edCode.text.length == 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        //清除用户名
        imgEmpty.singleClick {
            // During the countdown the number that received the code stays locked, so clearing is
            // ignored.
            if (!isCode) {
                edName.setText("")
            }
        }
        //获取短信验证码
        tvGetVerificationCode.singleClick(1500) {
            val name = edName.text.toString()
            // Only the length is checked here, not whether the characters are digits.
            if (name.length != 11) {
                "请输入正确手机号".showToast(this, Toast.LENGTH_SHORT)
                return@singleClick
            }
            mViewModel.sendMobileCode(
                UserReq(
                    mobileCodeType = "mobileBind",
                    mobileNo = name
                )
            )
        }
        //确认
        buttonConfirm.singleClick(2500) {
            mobileNo = edName.text.toString()
            // An empty extra counts the same as a missing one.
            if (bindKey.isNullOrEmpty()) {
                mViewModel.mobileBind(
                    MobileBindReq(
                        mobileNo = mobileNo,
                        verificationCode = edCode.text.toString()
                    )
                )

            } else {
                mViewModel.changeMobile(
                    MobileChangeReq(
                        bindKey = bindKey,
                        mobile = mobileNo,
                        verificationCode = edCode.text.toString()
                    )
                )
            }
            // Loading is hidden either by the bind observer on a non-null result or by showError.
            showDefaultLoading()
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Each emission builds a timer of 60000 ms at 1000 ms steps, and the tick delegate shows
        // the remaining time divided by 1000 as seconds.
        mViewModel.mobileCodeLiveData.observe(this) { it: MobileCodeResp? ->
            CountDownTimerUtils.getCountDownTimer(this)
                .setMillisInFuture(60 * 1000)
                .setCountDownInterval(1000)
                .setOnCreateDelegate {
                    isCode = true
                    tvGetVerificationCode?.isEnabled = false
                    edName.isEnabled =false
                    tvGetVerificationCode?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_777777
                        )
                    )
                }
                .setTickDelegate {
                    //更新UI
                    tvGetVerificationCode?.text =
                        resources?.getString(R.string.login_get_verification_code_repeat2)
                            ?.let { it1 -> String.format(it1, it / 1000) }
                }
                .setFinishDelegate {
                    // Restores the idle state, undoing the create delegate so that a new code can
                    // be requested for a possibly different number.
                    tvGetVerificationCode?.text =
                        resources?.getString(R.string.verification_code_repeat)
                    tvGetVerificationCode?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_777777
                        )
                    )
                    isCode = false
                    tvGetVerificationCode?.isEnabled = true
                    edName.isEnabled = true
                }
                .start()
        }
        mViewModel.bindLiveData.observe(this){
            // Null emissions are ignored and leave the loading indicator showing.
            it?.let {
                hideDefaultLoading()
                // Relies on confirm having set mobileNo before the request was sent.
                UserManager.putMobile(mobileNo!!)
                UserManager.setIsBindPhone(true)
                EventBusUtils.notifyEvent(EventType.MOBILE_BIND_SUCCESS, "", "")
                changePasswordPanel.show()
            }
        }
    }

    // Receives failures from every request, including code sending, so hiding loading here may run
    // when none is shown.
    override fun showError(msg: String, key: String) {
        tvErrorHint?.text = msg
        hideDefaultLoading()
    }

}
