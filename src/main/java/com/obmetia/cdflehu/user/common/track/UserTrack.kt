/*
 * Sends analytics events for login, verification code, password and account-page actions through
 * SensorsManager.track. Most calls start from the screen's common or track property object and add
 * event-specific fields before sending. A success flag often decides which extra field goes in:
 * failure adds fail_reason, and success may add other data instead. loginError is the exception:
 * it sends a JSON string through ClientReportManger.reportTraceLog rather than an analytics event.
 */
package com.obmetia.cdflehu.user.common.track

import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.network.report.ClientReportManger
import org.json.JSONObject

object UserTrack {

    fun forgetPasswordButtonClick(activity: BaseActivity) {
        SensorsManager.track("ForgetPasswordButtonClick", activity.getCommonTrackProperties())
    }
    /**
     * Sends GetCodeResult. is_success is an Int flag, and only 0 adds fail_reason, so any other
     * value, such as 1, is reported without a reason.
     */
    fun codeResult(activity: BaseActivity, is_success: Int, fail_reason: String) {
        activity.getCommonTrackProperties().let {
            it.put("is_success", is_success)
            if (is_success == 0) {
                it.put("fail_reason", fail_reason.emptyToNA())
            }
            SensorsManager.track("GetCodeResult", it)
        }
    }

    /**
     * Reports under the UserLogin event with a fixed login_block value. An is_success of 1 adds
     * login_type, and any other value adds fail_reason instead, so the two fields never appear
     * together.
     */
    fun userRegister(activity: BaseActivity, login_type: String, is_success: Int, fail_reason: String) {

        activity.getCommonTrackProperties().let {
            it.put("is_success", is_success)
            it.put("login_block", "手机号登录")
            if (is_success == 1) {
                it.put("login_type", login_type)
            } else {
                it.put("fail_reason", fail_reason.emptyToNA())
            }
            SensorsManager.track("UserLogin", it)
        }
    }

    fun afterSetAccountPassword(activity: BaseActivity) {
        SensorsManager.track("AfterSetAccountPassword", activity.getCommonTrackProperties())
    }

    /**
     * Unlike codeResult, is_success is a Boolean here and is stored as one, and only false adds
     * fail_reason.
     */
    fun setAccountPassword(activity: BaseActivity, is_success: Boolean, fail_reason: String) {
        activity.getCommonTrackProperties().let {
            it.put("is_success", is_success)
            if (!is_success) {
                it.put("fail_reason", fail_reason.emptyToNA())
            }
            SensorsManager.track("SetAccountPassword", it)
        }
    }

    fun loginButtonClick(activity: BaseActivity) {
        activity.getCommonTrackProperties().let {
            SensorsManager.track("LoginButtonClick", it)
        }
    }

    fun myDiscountCouponClick(activity: BaseFragment) {
        activity.getCommonTrackProperties().let {
            SensorsManager.track("MyDiscountCouponClick", it)
        }
    }

    fun myIntegralClick(activity: BaseFragment) {
        activity.getCommonTrackProperties().let {
            SensorsManager.track("MyIntegralClick", it)
        }
    }

    fun onlineCustomerServiceClick(activity: BaseFragment) {
        activity.getCommonTrackProperties().let {
            SensorsManager.track("OnlineCustomerServiceClick", it)
        }
    }

    fun myOrderClick(activity: BaseFragment, tab_name: String) {
        activity.getCommonTrackProperties().let {
            it.put("tab_name", tab_name)
            SensorsManager.track("MyOrderClick", it)
        }
    }

    fun setClick(activity: BaseActivity, button_name: String) {
        activity.getCommonTrackProperties().let {
            it.put("button_name", button_name)
            SensorsManager.track("SetClick", it)
        }
    }

    /**
     * Uses getTrackProperties rather than the common set. jump_url is added for every icon except
     * the one whose name equals the literal checked below.
     */
    fun myTabIconClick(activity: BaseFragment, icon_name: String, jump_url: String?) {
        activity.getTrackProperties().let {
            it.put("icon_name", icon_name)
            if (icon_name != "分享App") {
                it.put("jump_url", jump_url.emptyToNA())
            }
            SensorsManager.track("MyTabIconClick", it)
        }
    }

    /**
     * The tab_name argument is stored under the resource_name key. Both arguments accept null and
     * pass through emptyToNA before being stored.
     */
    fun myTabBannerClick(activity: BaseActivity,tab_name: String?, jump_url: String?) {
        activity.getTrackProperties().let {
            it.put("resource_name", tab_name.emptyToNA())
            it.put("jump_url", jump_url.emptyToNA())
            SensorsManager.track("MyTabBannerClick", it)
        }
    }

    /**
     * Wraps the reason as a JSON object and sends it as a trace log with the fixed argument 2.
     * With Android's org.json, putting a null value removes the key, so a call with no reason
     * sends {}.
     */
    fun loginError(reason: String? = null) {
        JSONObject().apply { this.put("reason", reason) }.toString().also {
            ClientReportManger.reportTraceLog("trace_login_fail", 2, it)
        }
    }

}
