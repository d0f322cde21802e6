/*
 * Links a member account to the signed-in user with an SMS code. The mobile number and member type
 * come from the launching intent, and the number is shown masked. The bind button is enabled only
 * while the code field holds six characters. Tapping the code link asks MemberViewModel to send a
 * code, and any response starts a 60-second countdown that disables the link until it ends.
 * Binding sends the current refresh token with the code. A non-null bind response stores the new
 * token and then requests the member list. When the list arrives, loading is hidden, a
 * MEMBER_BIND_SUCCESS event is broadcast and the screen closes.
 */
package com.obmetia.cdflehu.user.module.member

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.member.vm.MemberViewModel
import com.google.gson.Gson

class MemberBindActivity : BaseVMActivity<MemberViewModel>() {
    override fun getLayoutId(): Int = R.layout.member_bind_activity
    /**
     * Both extras are read in initView. Until then, and whenever they are null or empty, the bind
     * tap and the code request do nothing.
     */
    var mobileNo: String? = null
    var memberType: String? = null

    override fun initView() {
        super.initView()
        val titleBar = findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter)
        titleBar.text = resources?.getString(R.string.member_bind_title)
        titleBar.visibility = View.VISIBLE
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        mobileNo = intent.getStringExtra("mobileNo")
        memberType = intent.getStringExtra("memberType")
        val tvMobile = findViewById<AppCompatTextView>(R.id.tvMobile)
        // The number is displayed through InputCheckUtils.hidePhone rather than as raw text.
        tvMobile.text = InputCheckUtils.hidePhone(mobileNo)

        val verificationCode = findViewById<EditText>(R.id.edCode)
        verificationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString()
                // The button is enabled only at exactly six characters, so five or seven leave it
                // disabled. Length counts any characters, not only digits.
                findViewById<Button>(R.id.btnBind).isEnabled = value.length == 6
            }
        })

        findViewById<Button>(R.id.btnBind).setOnClickListener {
            // If either extra is missing, the tap is ignored and no loading indicator appears.
            if (!memberType.isNullOrEmpty() && !mobileNo.isNullOrEmpty()) {
                showDefaultLoading()
                // UserManager.refreshToken is read at tap time, so the request carries whatever
                // token is stored at that moment.
                mViewModel.memberBind(
                    MemberBindReq(
                        memberType!!,
                        mobileNo!!,
                        UserManager.refreshToken,
                        findViewById<EditText>(R.id.edCode).text.toString()
                    )
                )
            }
        }

        findViewById<TextView>(R.id.tvGetVerificationCode)?.let { view ->
            view.setOnClickListener {
                // Ignore repeated taps within 1500 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Example: if the last accepted tap was at 10000 ms, a tap at 11000 (gap 1000) is
                // ignored and a tap at 11600 (gap 1600) is accepted. A Checkable view passes
                // regardless of timing.
                if (currentTimeMillis - view.getLastClickTime() > 1500L || view is Checkable) {
                    view.setLastClickTime(currentTimeMillis)
                    if (mobileNo != null) {
                        // initData re-reads mobileNo itself, so this null check and the one inside
                        // initData guard the same value.
                        initData()
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // This relies on initView having read mobileNo from the intent first. While it is null, no
        // code request is made.
        mobileNo?.apply {
            mViewModel.sendMobileCode(this)
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        // Every emission starts the countdown, whatever the response contains, and the link stays
        // disabled until the finish delegate runs.
        mViewModel.mobileCodeRespLiveData.observe(this) {
            findViewById<TextView>(R.id.tvGetVerificationCode)?.apply {
                this.isEnabled = false
            }
            findViewById<TextView>(R.id.tvGetVerificationCode)
                ?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_01_999999
                    )
                )
            // The timer runs for 60000 ms in 1000 ms ticks, so the label updates about once per
            // second.
            CountDownTimerUtils.getCountDownTimer(this)
                .setMillisInFuture(60 * 1000L)
                .setCountDownInterval(1000L)
                .setTickDelegate {
                    findViewById<TextView>(R.id.tvGetVerificationCode)?.apply {
                        // it is the remaining milliseconds. Integer division turns 45000 into 45,
                        // which is formatted into the repeat-label string.
                        this.text =
                            this@MemberBindActivity.resources?.getString(R.string.login_get_verification_code_repeat)
                                ?.let { it1 ->
                                    String.format(
                                        it1,
                                        it / 1000
                                    )
                                }
                    }
                }
                .setFinishDelegate {
                    // This restores the original label, colour and enabled state so that another
                    // code can be requested.
                    findViewById<TextView>(R.id.tvGetVerificationCode)?.text =
                        resources?.getString(R.string.login_get_verification_code)
                    findViewById<TextView>(R.id.tvGetVerificationCode)
                        ?.setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color_e43f20
                            )
                        )
                    findViewById<TextView>(R.id.tvGetVerificationCode)?.apply {
                        this.isEnabled = true
                    }
                }.start()
        }

        mViewModel.memberBindRespLiveData.observe(this) {
            // A null response is ignored, so loading stays visible until showError or a later
            // emission.
            it?.let {
                // The token is stored before the member list is requested. The list observer then
                // completes the flow.
                UserManager.upToken(it)
                mViewModel.getMemberList()
            }
        }
        mViewModel.memberListLiveData.observe(this) { entityMemberList ->
            entityMemberList?.let {
                hideDefaultLoading()
                // An empty list is not stored, but the event, toast and finish still happen.
                if (it.isNotEmpty()) {
                    UserManager.upMemberList(entityMemberList)
                }
                // The event payload is the list serialised by Gson, so an empty list is sent as
                // [].
                EventBusUtils.notifyEvent(EventType.MEMBER_BIND_SUCCESS, Gson().toJson(it), "")
                "账号关联成功".showToast(this, Toast.LENGTH_SHORT)
                finish()
            }
        }
    }

    /**
     * The message replaces the text in tvErrorHint and loading is hidden. The key argument is not
     * used here.
     */
    override fun showError(msg: String, key: String) {
        findViewById<TextView>(R.id.tvErrorHint)?.apply {
            this.text = msg
        }
        hideDefaultLoading()
    }
}
