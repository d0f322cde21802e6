/*
 * Verifies the signed-in user's mobile number with an SMS code for one of several flows, chosen by
 * an integer intent extra read into type. The type decides which purpose string sendCode requests,
 * which view-model call the Next button makes, and which observer reacts to the result. A code
 * response starts or restarts a 60-second resend countdown and keeps the returned credential,
 * which the gift-card branch sends back. The cross-border member branch chains two calls: the bind
 * response updates the token, then an account-info request loads the user, whose member list is
 * broadcast before the screen closes.
 */
package com.obmetia.cdflehu.user.module.bind

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.constants.VerifyTypeConstants
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.eventbus.MessageEvent
import com.obmetia.cdflehu.base.util.CountDownTimerUtils
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileBindReq
import com.obmetia.cdflehu.user.module.bind.vm.MobileBindViewModel
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq
import com.obmetia.cdflehu.user.module.setting.AccountRemoveActivity
import com.google.gson.Gson
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/verify")
class MobileVerifyActivity : BaseVMActivity<MobileBindViewModel>() {
    /**
     * Selects the flow; it keeps 0 until initView reads the intent, and every later branch on it
     * depends on that read having happened.
     */
    var type: Int = 0
    override fun getLayoutId(): Int = R.layout.mobile_verify_activity
    /**
     * Set in initView to the stored mobile, or an empty string when none is stored; every flow
     * except the cross-border one sends this value.
     */
    lateinit var mobile: String

    override fun initView() {
        super.initView()
        // The fallback applies only when the intent has no extras at all; a bundle without the key
        // makes getInt return 0.
        type = intent.getExtras()?.getInt("verifyTYPE") ?: VerifyTypeConstants.MOBILE_CHANGE
        mobile = UserManager.mobile ?: ""
        findViewById<View>(R.id.titleBar).findViewById<TextView>(R.id.tvCenter).apply {
            text = if (type == VerifyTypeConstants.GIFT_CART_MOBILE) "礼品卡验证" else (resources?.getString(R.string.member_bind_title))
            visibility = View.VISIBLE
        }
        // Only the masked form from hidePhone is shown; the full number stays in mobile.
        findViewById<AppCompatTextView>(R.id.tvIphone).text = InputCheckUtils.hidePhone(mobile)
        findViewById<View>(R.id.titleBar).findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.edCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only at six or more characters, so "12345" leaves it disabled
                // and "123456" enables it.
                findViewById<Button>(R.id.btnNext).isEnabled = (s.toString().length > 5)
            }
        })

        findViewById<TextView>(R.id.tvGetVerificationCode)?.let { codeView ->
            codeView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 1.5 seconds
                if (currentTimeMillis - codeView.getLastClickTime() > 1500L || codeView is Checkable) {
                    // The click time is stored on the view itself, so the next tap is measured
                    // against this one.
                    codeView.setLastClickTime(currentTimeMillis)
                    sendCode()
                }
            }
        }

        mViewModel.loadState.observe(this, {
            // For restFulCode -10001 the handler calls showError with an empty message and toasts
            // the server's message instead.
            if (-10001 == it.restFulCode) {
                showError("")
                it.message.showToast(this)
            }
        })
        val nextButton = findViewById<Button>(R.id.btnNext)
        nextButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - nextButton.getLastClickTime() > 800L || nextButton is Checkable) {
                nextButton.setLastClickTime(currentTimeMillis)
                // Types without a branch here make the button do nothing.
                when (type) {
                    VerifyTypeConstants.MOBILE_CHANGE,//修改手机号
                        -> {
                        // Each purpose string here matches the one sendCode used for the same
                        // type, so the code is checked against the request that sent it.
                        mViewModel.verifyMobileCode(VerifyMobileCodeReq(
                            "mobileChange",
                            mobile,
                            findViewById<EditText>(R.id.edCode).text.toString()
                        ))
                    }
                    VerifyTypeConstants.CDF_MEMBER_MOBILE -> {//会员绑定验证
                        mViewModel.verifyMobileCode(VerifyMobileCodeReq(
                            "memberBind",
                            mobile,
                            findViewById<EditText>(R.id.edCode).text.toString()
                        ))
                    }
                    VerifyTypeConstants.ACCOUNT_REMOVE//注销用户
                        -> {
                        mViewModel.verifyMobileCode(VerifyMobileCodeReq(
                            "removeAccount",
                            mobile,
                            findViewById<EditText>(R.id.edCode).text.toString()
                        ))
                    }
                    VerifyTypeConstants.GIFT_CART_MOBILE -> {//增值卡添加手机号
                        // The loading shown here is hidden by the gift-card result observer or by
                        // showError.
                        showDefaultLoading()
                        // The credential comes from the latest code response; if no code has been
                        // received on this screen, null is sent.
                        mViewModel.verifyGiftCartMobile(MobileBindReq(
                            mobile,
                            findViewById<EditText>(R.id.edCode).text.toString(),
                            mMobileCodeResp?.credential
                        ))
                    }

                    VerifyTypeConstants.CDF_BEIJING_MOBILE ->//北京跨境用户关联
                    {
                        showDefaultLoading()
                        // With no JSON extra the request is built from UserManager's customs info
                        // and mobile; with one, the mobile and identity fields come from the
                        // parsed CustomsInfo, whose mobileNo may differ from the stored number.
                        val dataJson = intent.getStringExtra("verifyTYPEData")
                        val req = if (dataJson.isNullOrEmpty()) {
                            UserManager.customsInfo.let {
                                MemberBindReq(
                                    "北京跨境用户",
                                    UserManager.mobile,
                                    refreshToken = UserManager.refreshToken,
                                    findViewById<EditText>(R.id.edCode).text.toString(),
                                    idCode = it?.idCode,
                                    realName = it?.realName
                                )
                            }
                        } else {
                            // Gson throws on malformed JSON, and nothing here catches it.
                            Gson().fromJson(dataJson, CustomsInfo::class.java).let {
                                MemberBindReq(
                                    "北京跨境用户",
                                    it.mobileNo,
                                    refreshToken = UserManager.refreshToken,
                                    findViewById<EditText>(R.id.edCode).text.toString(),
                                    idCode = it.idCode,
                                    realName = it.realName
                                )
                            }
                        }
                        // The result arrives through memberBindRespLiveData, which starts the
                        // account-info step.
                        mViewModel.memberBind(req)
                    }
                }
            }
        }

    }

    /**
     * Created on the first code response and reused for every later one, so only one countdown
     * runs at a time.
     */
    var countDownTimer: CountDownTimerUtils? = null

    /**
     * The cross-border type asks for a "memberBind" code, the same purpose as the member-bind
     * flow.
     */
    fun sendCode(){
        mViewModel.sendMobileCode(UserReq(
            when (type) {
                VerifyTypeConstants.MOBILE_CHANGE -> "mobileChange"
                VerifyTypeConstants.CDF_MEMBER_MOBILE -> "memberBind"
                VerifyTypeConstants.ACCOUNT_REMOVE -> "removeAccount"
                VerifyTypeConstants.GIFT_CART_MOBILE -> "prepaidCard"
                VerifyTypeConstants.CDF_BEIJING_MOBILE -> "memberBind"
                else -> ""
            },
            mobile
        ))
    }

    override fun initData() {
        super.initData()
        // These three flows send a code as soon as data loads; the mobile-change and
        // account-removal flows wait for a tap on the resend text.
        when (type) {
            VerifyTypeConstants.CDF_MEMBER_MOBILE//会员绑定验证
                , VerifyTypeConstants.GIFT_CART_MOBILE//增值卡验证码
            , VerifyTypeConstants.CDF_BEIJING_MOBILE//北京跨境用户关联
            -> {
                sendCode()
            }
        }
    }

    /**
     * Holds the latest code response so the gift-card branch can pass its credential back.
     */
    var mMobileCodeResp: MobileCodeResp? = null


    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mobileCodeLiveData.observe(this) {
            it?.let { resp ->
                mMobileCodeResp = resp
                // The first response builds a 60,000 ms timer ticking every 1,000 ms; a tick with
                // 45,000 ms left formats 45 into the resend label, while later responses restart
                // it at 60,000 ms.
                if (null == countDownTimer) {
                    countDownTimer = CountDownTimerUtils.getCountDownTimer(this)
                        .setMillisInFuture(60000L)
                        .setCountDownInterval(1000L)
                        .setOnCreateDelegate {
                            // The resend text stays disabled until the finish delegate turns it
                            // back on.
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.setEnabled(
                                false
                            )
                        }
                        .setTickDelegate { millisUntilFinished ->
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.text =
                                resources?.getString(R.string.login_get_verification_code_repeat2)
                                    ?.let { String.format(it, (millisUntilFinished / 1000)) }
                        }
                        .setFinishDelegate {
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.text =
                                resources?.getString(R.string.verification_code_repeat)
                            findViewById<TextView>(R.id.tvGetVerificationCode)?.setEnabled(
                                true
                            )
                        }
                    countDownTimer?.start()
                } else {
                    countDownTimer?.reStart(60000L)
                }
            }

        }
        // Only three types are handled here, because the gift-card and cross-border branches
        // report through their own LiveData.
        mViewModel.verifyMobileCodeLiveData.observe(this) {
            it?.let { resp ->
                when (type) {
                    VerifyTypeConstants.MOBILE_CHANGE//修改手机号
                    -> {
                        // This screen stays open underneath and passes the bindKey to the bind
                        // screen.
                        startActivity(
                            Intent(this, MobileBindActivity::class.java)
                                .putExtra("bindKey", resp.bindKey)
                        )
                    }
                    VerifyTypeConstants.CDF_MEMBER_MOBILE//会员绑定验证
                    -> {
                        // The event carries the bindKey, or an empty string when the response has
                        // none.
                        finish()
                        EventBusUtils.notifyEvent(EventType.CDF_MOBILE_VERIFY_SUCCESS, resp.bindKey ?: "", "")
                    }
                    VerifyTypeConstants.ACCOUNT_REMOVE//注销用户
                    -> {
                        startActivity(
                            Intent(this, AccountRemoveActivity::class.java)
                                .putExtra("bindKey", resp.bindKey)
                        )
                    }
                }

            }
        }

        mViewModel.verifyGiftCartMobileLiveData.observe(this) {
            it?.let { giftCardNo ->
                hideDefaultLoading()
                // The verified number is stored as the prepaid mobile before the event is posted
                // and the screen closes.
                UserManager.putPrepaidMobile(mobile)
                "验证成功".showToast(this)
                EventBusUtils.notifyEvent(
                    EventType.PREPAID_MOBILE_BIND_SUCCESS, "", "")
                finish()


            }
        }

        mViewModel.memberBindRespLiveData.observe(this) {
            it?.let { tokenInfoEntity ->
                UserManager.upToken(tokenInfoEntity)
                mViewModel.getAccountInfo(UserManager.aliPushDeviceId)
            }
        }

        mViewModel.accountInfoLiveData.observe(this) {
            it?.let { userEntity ->
                hideDefaultLoading()
                UserManager.upData(userEntity)
                // The success toast is skipped whenever a non-empty "from" extra is present.
                if (intent.getStringExtra("from").isNullOrEmpty()) {
                    "账号关联成功".showToast(this)
                }
                // Listeners receive the member list as JSON, then the screen closes.
                EventBusUtils.notifyEvent(EventType.CDF_BEIJING_BIND_SUCCESS, Gson().toJson(userEntity.memberList), "")
                finish()
            }
        }
    }


    /**
     * Writes the message into the hint view and hides any loading started by the gift-card or
     * cross-border branches.
     */
    override fun showError(msg: String, key: String) {
        findViewById<TextView>(R.id.tvErrorHint)?.text = msg
        hideDefaultLoading()
    }

    override fun onMessageEventReceived(event: MessageEvent) {
        super.onMessageEventReceived(event)
        // Closes this screen on MOBILE_BIND_SUCCESS; the mobile-change branch starts
        // MobileBindActivity without finishing, so this event is how this screen leaves after that
        // flow.
        if (event.eventType === EventType.MOBILE_BIND_SUCCESS) {
            finish()
        }
    }
}
