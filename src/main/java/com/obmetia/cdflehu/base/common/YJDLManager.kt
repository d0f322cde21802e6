/*
 * Drives a one-key phone-number login through the YJYZ SDK and falls back to the normal login page
 * whenever it can't be used. init stores the application context, registers activity tracking,
 * starts the SDK and fetches a pre-login token on an IO coroutine. login runs a chain of gates,
 * shows a loading dialog, builds the auth page's UiConfig with clickable agreement text, and opens
 * the page. A complete SDK result goes through loginRequest to the user service, and its reply
 * goes to responseData. That reply either closes the page and reports success, or on code -10020
 * shows a captcha whose rid re-sends loginRequest. The object holds shared mutable state (context,
 * uiConfig, the loading dialog, two throttle timestamps), and init must run first, or login only
 * opens the normal login page.
 */
package com.obmetia.cdflehu.base.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.constants.WebApiConstants
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.router.IUserManagerService
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.router.YJDLCallBack
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.AntiFraudDialog
import com.obmetia.cdflehu.base.widget.dialog.DefaultLoadingDialog
import com.obmetia.cdflehu.base.widget.xpop.DialogHelper
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.out.proxy.yjyz.YJYZ
import com.out.proxy.yjyz.YJYZResult
import com.out.proxy.yjyz.entity.UiConfig
import com.out.proxy.yjyz.entity.UiConfigBuilder
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object YJDLManager {

    /**
     * Set by init and read by the UI builder, the SIM lookup and every toast; reading it before
     * init throws, because it is lateinit.
     */
    internal lateinit var context: Application
    /**
     * Set to true in init before the SDK is started; while it is false, login goes straight to
     * Navigation.toLogin.
     */
    private var isInit: Boolean = false
    /**
     * Rebuilt on every login by setDilogUiConfig, so the font scale and SIM state are read fresh
     * each time.
     */
    private lateinit var uiConfig: UiConfig

    /**
     * Base Y offset for the auth page. With 30, the phone number sits at 30, the button at 80, the
     * privacy text at 133 and the switch link at 214.
     */
    private val top = 30
    /**
     * Stamped by every passesThrottle call, including rejected ones.
     */
    var lastActionTime = 0L
    /**
     * Loading dialog kept between login and the SDK callbacks. It is created only when the caller
     * is a BaseActivity, so the callbacks use safe calls.
     */
    private var dialog: DefaultLoadingDialog? = null

    /**
     * context must be assigned before initActivity and the SDK start, since later steps read it.
     */
    fun init(context: Application, key: String?, secret: String?) {
        this.context = context
        initActivity(context)
        isInit = true
        YJYZ.init(context, key, secret)
        // Reports a granted policy result to the SDK right after init, before preLogin runs on the
        // IO coroutine.
        YJYZ.submitPolicyGrantResult(true)
        // GlobalScope is not tied to any lifecycle; the token fetch just runs off the main thread
        // once.
        GlobalScope.launch(Dispatchers.IO) { initCoroutine() }
    }

    /** Runs on the IO coroutine started by init(): fetches the pre-login token. */
    private fun initCoroutine() {
        preLogin()
    }

    /**
     * Errors are only printed and the completion result is ignored. Being public, it can be called
     * again later to refetch.
     */
    fun preLogin() {
        YJYZ.preLogin().defaultImpl()
            .setDebug(true)
            .disableOperator(false, false, false)
            .getToken {
                onError {
                    it.printStackTrace()
                }
                onComplete {
                }
            }
    }

    /**
     * Timestamp of the last call accepted by loginOne; it is separate from lastActionTime.
     */
    private var clearTime = 0L

    /**
     * 单次一键登录
     */
    fun loginOne(activity: Context?, from: String? = null) {
        // Drops calls within 2000 ms of the last accepted one. clearTime moves only when a call
        // gets through, unlike passesThrottle.
        val now = System.currentTimeMillis()
        if (now - clearTime < 2000) {
            return
        }
        clearTime = now
        login(activity, from)
    }

    /**
     * 掉起一键登录
     */
    fun login(activity: Context?, from: String? = null) {
        // A null context returns with no event and no fallback page.
        if (activity == null) {
            return
        }
        // A rejected call still restamps lastActionTime. Calls at 0, 900 and 1800 ms are accepted,
        // rejected and rejected, because each gap is under 1000 ms.
        if (!passesThrottle()) {
            return
        }
        if (!isInit) {
            Navigation.toLogin(from)
            return
        }

        // The remote switch must be exactly 1. A null config, a null field or any other value
        // opens the normal login page.
        val apolloConfig = ApolloConfigUtils.getApolloConfig(context)
        val mobileLoginSwitch = apolloConfig?.isMobileLogin
        if (mobileLoginSwitch != 1) {
            Navigation.toLogin(from)
            return
        }

        // If the SDK reports that it can't log in on this device or network, the normal login page
        // opens instead.
        if (!YJYZ.isSupportLogin()) {
            Navigation.toLogin(from)
            return
        }


        // Dismisses a dialog left over from an earlier attempt before a new one replaces it.
        dialog?.apply {
            dismiss()
            dialog = null
        }
        if (activity is BaseActivity) {
            dialog = DefaultLoadingDialog(activity)
            dialog?.show()
        }

        // The text sizes in the UiConfig are divided by this scale. At 1.3 the phone size is 18 /
        // 1.3 = 13.8, truncated to 13; missing resources give 1f, so sizes stay unchanged.
        val fontScale = activity.resources?.configuration?.fontScale ?: 1f
        setDilogUiConfig(fontScale)
        // Read before the auth page opens, so it names the screen the user came from; only the
        // other-login path passes it on.
        val lastScreenUrl = SensorsDataAPI.sharedInstance().getLastScreenUrl()

        // Auto-dismiss is off, so the page stays open during the server request; the code closes
        // it itself on other-login, on error and on success.
        YJYZ.login().defaultImpl()
            .autoDismissAuthActivity(false)
            .setUiConfig(uiConfig, null)
            .openAuth {
                onOtherLogin {
                    dialog?.dismiss()
                    Navigation.toLogin(from,lastScreenUrl)
                    YJYZ.finishAuthActivity()
                }
                onCancel {
                    // A cancel sends LOGIN_FAIL with the caller's from, or with an empty string if
                    // from is null.
                    EventBusUtils.notifyEvent(EventType.LOGIN_FAIL, "", from = from.orEmpty())
                    dialog?.dismiss()
                }
                onComplete {
                    // If any of the three token fields is missing, a toast is shown and no request
                    // is sent.
                    if (
                        it.operator.isNullOrEmpty()
                        || it.seqId.isNullOrEmpty()
                        || it.tag.isNullOrEmpty()
                    ) {
                        // Picks the network word for the toast; an unknown or empty operator gives
                        // the generic word.
                        val operatorName = when (it.operator) {
                            "CMCC" -> "移动"
                            "CUCC" -> "联通"
                            "CTCC" -> "电信"
                            else -> "手机"
                        }
                        val message = "请检查${operatorName}网络信号后重试，或通过手机号登录"
                        message.showToast(context)
                        return@onComplete
                    }
                    // rid is null on the first request; only the captcha path supplies one.
                    loginRequest(activity, from, null, it)
                }
                onError {
                    dialog?.dismiss()
                    Navigation.toLogin(from)
                    YJYZ.finishAuthActivity()
                    it?.printStackTrace()
                }
                authActivityOtherCallback {
                    // Only code 1 is handled: it tracks UserLoginBlock for a BaseActivity and
                    // closes the loading dialog; other codes are ignored.
                    when (it) {
                        1 -> {
                            if (activity is BaseActivity) {
                                userLoginBlock(activity)
                            }
                            dialog?.dismiss()
                        }

                        else -> Unit
                    }
                }
            }
    }

    /**
     * Builds the agreement text with per-term color and click spans, then the whole auth-page
     * layout into uiConfig.
     */
    private fun setDilogUiConfig(fontScale: Float) {
        val apolloConfig = ApolloConfigUtils.getApolloConfig(context)
        // The first term comes from the config's login field and the second from its privacy
        // field, each with a fixed label when the config or field is null.
        val privacyUrlName = apolloConfig?.login ?: "用户协议与交易规则"
        val agreementUrlName = apolloConfig?.privacy ?: "个人信息保护政策"
        val simOperationStr =
            getSimOperatorName()
        // An empty operator name, from no ready SIM or an unlisted code, gives a sentence with
        // only two terms.
        val simStr = if (simOperationStr==""){
            "已阅读并同意 ${privacyUrlName}、${agreementUrlName}。"
        }else{
            "已阅读并同意 ${privacyUrlName}、${agreementUrlName}和$simOperationStr。"
        }

        // Span ranges start at the first occurrence of each term in the built sentence.
        val argIndex = simStr.indexOf(privacyUrlName)
        val cIndex = simStr.indexOf(agreementUrlName)
        val priSpannable = SpannableString(simStr)
        // Sets the whole text to 13 dp, since the size span's dip flag is true.
        priSpannable.setSpan(
            AbsoluteSizeSpan(13, true),
            0,
            simStr.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        // 用户协议
        priSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_db322e)),
            argIndex,
            argIndex + privacyUrlName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The click span shares the color span's range; h5Span only removes the underline, so the
        // color span decides the color.
        priSpannable.setSpan(
            loginAgreementSpan(),
            argIndex,
            argIndex + privacyUrlName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // 隐私政策
        priSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_db322e)),
            cIndex,
            cIndex + agreementUrlName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        priSpannable.setSpan(
            privacySpan(),
            cIndex,
            cIndex + agreementUrlName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
//运用商名称
        if (simOperationStr.isNotEmpty()){
            // The third term is colored and clickable only when the SIM gave a name.
            val simOperIndex = simStr.indexOf(simOperationStr)
            priSpannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_db322e)),
                simOperIndex,
                simOperIndex + simOperationStr.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            priSpannable.setSpan(
                //运用商名称点击
                operatorSpan(simOperationStr),
                simOperIndex,
                simOperIndex + simOperationStr.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }


        // Every vertical offset below is derived from this value, so changing top moves all
        // controls together.
        var uiTop = top

        // Only the phone, button and switch text sizes are divided by fontScale; the privacy text
        // stays at 13.
        uiConfig = UiConfigBuilder()
            // 设置UI界面全屏背景图片
            .setBackgroundImgDrawable(null)
            // 设置导航是否隐藏
            .setNavHidden(false)
            .setNavReturnImgDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.svg_icon_close,
                    context.theme
                )
            )
            .setNavReturnImgDrawableTopMargin(-1)
            .setNavReturnImgDrawableRightMargin(1)
            //设置logo
            // 设置logo是否隐藏
            .setLogoHidden(true)
            // 设置手机号码在屏幕Y轴方向的偏移量
            .setPhoneTopMargin(uiTop)
            // 设置手机号码字体大小
            .setPhoneSize((18 / fontScale).toInt())
            // 设置手机号字体颜色
            .setPhoneColor(ContextCompat.getColor(context, R.color.text_03_333333))
            // 设置是否全屏展示
            .setFullScreen(false)
            // 设置登录按钮图片
            .setLoginBtnImgDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.select_btn_login_bg_radius_19,
                    context.theme
                )
            )
            // 设置登录按钮文字大小
            .setLoginBtnTextSize((16 / fontScale).toInt())
            // 设置登陆按钮是否右对齐
            .setLoginBtnAlignParentRight(false)
            // 设置登录按钮在 Y 轴方向的偏移量
            .setLoginBtnTopMargin(uiTop + 50)
            // 设置登陆按钮宽度
            .setLoginBtnWidth(-1)
            // 设置登陆按钮高度
            .setLoginBtnHeight(40)
            // 设置登陆按钮左侧边距
            .setLoginBtnLeftMargin(20)
            // 设置登陆按钮右侧边距
            .setLoginBtnRightMargin(20)
            //勾选框
            // 设置是否隐藏勾选框
            .setCheckboxHidden(false)
            // 设置勾选框默认状态（true 为勾选，false 为不勾选）
            .setCheckboxDefaultState(false)
            // 设置勾选框左侧边距
            .setCheckboxLeftMargin(24)
            // 设置勾选框图片
            .setCheckboxImgDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.check_default_18
                )
            )
            //协议
            // 设置是否隐藏服务条款
            .setPrivacyHidden(false)
            // 设置用户服务协议文案
            .setPrivacyText(priSpannable)
            // 服务条款与上一控件上边距
            .setPrivacyTopMargin(uiTop + 103)
            // 服务条款与屏幕右侧边距
            .setPrivacyRightMargin(30)
            // 服务条款文字左对齐
            .setPrivacyGravityLeft(true)
            // 服务条款文字大小
            .setPrivacyTextSize(13)
            //切换其他方式控件
            // 设置切换其他登录方式控件是否隐藏
            .setSwitchAccHidden(false)
            // 设置切换其他登录方式控件文字大小
            .setSwitchAccTextSize((13 / fontScale).toInt())
            // 设置切换其他登录方式控件文字颜色
            .setSwitchAccColor(ContextCompat.getColor(context, R.color.color_000000))
            // 设置切换其他登录方式控件与上一控件上边距
            .setSwitchAccTopMargin(uiTop + 184)
            .setSwitchAccLeftMargin(0)
            .setSwitchAccRightMargin(0)
            .setSwitchAccText("其他手机号登录")
            .setStartActivityAnim(R.anim.yjdl_bottom_in, R.anim.pw_bottom_out)
            .setFinishActivityAnim(0, 0)
            .setDialogTheme(true)
            .setDialogAlignBottom(true)
            .setSloganHidden(true)
            .setDialogLeftMargin(-1)
            .setDialogTopMargin(-1)
            .setDialogHeight(333)
            .setStatusBarBlackMode(true)
            .setStatusBarTransparent(true)
            .build()


    }

    /** Opens the user agreement (the first term of the privacy text). */
    private fun loginAgreementSpan(): ClickableSpan = h5Span(WebApiConstants.userUrl)

    /** Opens the privacy policy (the second term of the privacy text). */
    private fun privacySpan(): ClickableSpan = h5Span(WebApiConstants.privacyUrl)

    /** Opens the terms of the SIM's operator, named by getSimOperatorName(). */
    private fun operatorSpan(operatorName: String): ClickableSpan {
        // Chooses the terms URL from the name given by getSimOperatorName; any name other than the
        // first two gets the third URL.
        val url = when (operatorName) {
            "移动统一认证服务条款" -> "https://wap.cmpassport.com/resources/html/contract.html"
            "联通统一认证服务条款" -> "https://ms.zzx9.cn/html/oauth/protocol2.html"
            else -> "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
        }
        // The operator name becomes the page title; the two agreement spans pass an empty title.
        return h5Span(url, operatorName)
    }

    /**
     * Each span opens its URL as an H5 page through Navigation.toH5.
     */
    private fun h5Span(url: String, title: String = ""): ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            Navigation.toH5(url, false, title)
        }

        override fun updateDrawState(ds: TextPaint) {
            // 去掉下划线
            ds.isUnderlineText = false
        }
    }

    /**
     * Returns true when at least 1000 ms have passed since the previous call. With the last call
     * at 10000 and now at 10999, it returns false and stamps 10999.
     */
    fun passesThrottle(): Boolean {
        val now = System.currentTimeMillis()
        val mFlag = now - lastActionTime >= 1000
        lastActionTime = now
        return mFlag
    }

    /**
     * Maps the SIM's operator code to the matching terms name, or to an empty string.
     */
    private fun getSimOperatorName(): String {
        val operatorName = when ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).run {
            // If the SIM is not ready, an empty code falls to the else branch, so no operator term
            // is shown.
            if (simState != TelephonyManager.SIM_STATE_READY) return@run ""
            simOperator
        }) {
            "46000", "46002", "46004", "46007", "46008", "40013" -> {
                "移动统一认证服务条款"
            }

            "46001", "46006", "46009", "46010" -> {
                "联通统一认证服务条款"
            }

            "46003", "46005", "46011", "46012" -> {
                "电信统一认证服务条款"
            }

            else -> {
                ""
            }
        }
        return operatorName
    }

    /**
     * The service is looked up by route; if the lookup gives null, nothing is sent and no callback
     * runs. Null token fields are sent as empty strings.
     */
    internal fun loginRequest(
        activity: Context?,
        from: String?,
        rid: String?,
        yjyzResult: YJYZResult
    ) {
        val service = CommonUtils.provide("/base/userCallBack") as IUserManagerService?
        service?.yjdl(
            yjyzResult.seqId.orEmpty(),
            yjyzResult.tag.orEmpty(),
            yjyzResult.operator.orEmpty(),
            rid,
            loginRequestCallBack(activity, from, yjyzResult)
        )
    }

    /** Hands the one-key login response to responseData. */
    private fun loginRequestCallBack(
        activity: Context?,
        from: String?,
        yjyzResult: YJYZResult
    ): YJDLCallBack = object : YJDLCallBack {
        // Carries the original SDK result, so a captcha retry can resend the same token.
        override fun data(data: BaseResponse<UserEntity>) {
            responseData(activity, from, data, yjyzResult)
        }
    }

    /**
     * Handles the server reply: success closes the auth page and reports the login, and failure
     * either starts the captcha flow or refreshes the page.
     */
    internal fun responseData(
        activity: Context?,
        from: String?,
        data: BaseResponse<UserEntity>,
        yjyzResult: YJYZResult
    ) {
        if (data.success) {
            // Needed because auto-dismiss is off; without it the auth page stays open after a
            // successful login.
            YJYZ.finishAuthActivity()
            if (activity is BaseActivity) {
                // A new user is tracked as a registration, any other as a login.
                userRegister(
                    activity,
                    if (data.data?.isNewUser == true) "注册" else "登录",
                    1,
                    ""
                )
            }
            // Binds analytics to the now-current user id before LOGIN_SUCCESS goes out to
            // listeners.
            SensorsManager.login(UserManager.userId)
            EventBusUtils.notifyEvent(EventType.LOGIN_SUCCESS, "", from = from.orEmpty())
        } else {
            // -10020 opens a captcha on the activity last tracked by the lifecycle callbacks,
            // which can be the SDK's auth page.
            if (data.code == -10020) {
                val currentActivity = YJDLActivityManager.getCurrentActivity()
                if (currentActivity != null) {
                    // The flag is shared by the captcha and dismiss callbacks; it turns true only
                    // once a rid arrives, so closing the captcha after a pass does not refresh the
                    // page.
                    val result = Ref.BooleanRef().apply { element = false }
                    DialogHelper.showDialog(
                        AntiFraudDialog(currentActivity).setCallBack(
                            antiFraudCallBack(
                                result,
                                from,
                                yjyzResult
                            )
                        ),
                        callback = antiFraudDismissCallBack(result)
                    )
                } else {
                    "当前登录异常，请通过手机号登录".showToast(context)
                    // With no tracked activity, the captcha can't be shown, so the page is
                    // refreshed for another try.
                    YJYZ.refreshAuthActivity()
                }

            } else {
                // Any other failure refreshes the auth page and shows the server's message.
                YJYZ.refreshAuthActivity()
                data.message.showToast(context)
            }
            // Every failure is tracked with is_success 0, and through userRegister it is also
            // reported by loginError.
            if (activity is BaseActivity) {
                userRegister(activity, "", 0, data.message)
            }
        }
    }

    /**
     * A passed captcha marks result, closes the dialog and sends the login again with the
     * captcha's rid.
     */
    private fun antiFraudCallBack(
        result: Ref.BooleanRef,
        from: String?,
        yjyzResult: YJYZResult
    ): (String, AntiFraudDialog) -> Unit = { rid, dialog ->
        dialog.dismiss()
        if (rid.isNotEmpty()) {
            // Resends with the captcha dialog's context; the reply goes through responseData
            // again, so another -10020 opens another captcha.
            result.element = true
            loginRequest(dialog.context, from, rid, yjyzResult)
        }
    }

    /** A captcha closed without passing refreshes the auth page, so the user can try again. */
    private fun antiFraudDismissCallBack(result: Ref.BooleanRef): SimpleCallback =
        object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView) {
                if (!result.element) {
                    YJYZ.refreshAuthActivity()
                }
            }
        }

    /** Keeps YJDLActivityManager pointed at the SDK's auth page while it lives. */
    private fun activityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            // Recording on both create and resume keeps the last-resumed activity as current.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                YJDLActivityManager.setCurrentActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                YJDLActivityManager.setCurrentActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Passes the destroyed activity to the manager's clear.
                YJDLActivityManager.clear(activity)
            }
        }

    /**
     * Called from init before the SDK starts, so activities the SDK opens are tracked; each init
     * call registers another set of callbacks.
     */
    private fun initActivity(context: Application) {
        context.registerActivityLifecycleCallbacks(activityLifecycleCallbacks())
    }

    fun userRegister(
        activity: BaseActivity,
        login_type: String,
        is_success: Int,
        fail_reason: String
    ) {
        // Extends the activity's track properties. Success adds login_type; failure adds
        // fail_reason (an empty reason becomes NA through emptyToNA) and reports the raw reason.
        val propertys = activity.getTrackProperties()
        propertys.put("is_success", is_success)
        propertys.put("login_block", "一键登录")
        if (is_success == 1) {
            propertys.put("login_type", login_type)
        } else {
            propertys.put("fail_reason", fail_reason.emptyToNA())
            loginError(fail_reason)
        }
        SensorsManager.track("UserLogin", propertys)
    }

    /**
     * Tracks UserLoginBlock with only the activity's own properties.
     */
    private fun userLoginBlock(activity: BaseActivity) {
        val propertys = activity.getTrackProperties()
        SensorsManager.track("UserLoginBlock", propertys)
    }


    /** 登录失败代码上报 */
    fun loginError(reason: String? = null) {
        // With a null reason, JSONObject.put leaves out the key, so the payload is just an empty
        // object.
        val jsonobject = JSONObject()
        jsonobject.put("reason", reason)
        // Sends the JSON under the trace name trace_login_fail with the fixed value 2.
        ClientReportManger.reportTraceLog("trace_login_fail", 2, jsonobject.toString())

    }
}
