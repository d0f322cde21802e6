/*
 * Validates the order confirmation form when submit is tapped, and either shows the first failing
 * check as a toast or starts order creation. Checks run in a fixed order: address present, address
 * control, then for customs-type orders the recipient phone, customs info presence, and matching
 * name and phone, then the purchase notice checkbox, then customs code binding. Several failures
 * also report a trace log. Repeat clicks are throttled like in the other order listeners.
 */
package com.obmetia.cdflehu.deal.module.order

import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.widget.CDFBeijingBindDialog
import com.obmetia.cdflehu.network.report.ClientReportManger
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SubmitClickListener : View.OnClickListener {
    private var thisSingleClick: View
    private var time: Long
    private var activity: OrderConfirmActivity

    constructor(thisSingleClick: View, time: Long, activity: OrderConfirmActivity) {
        this.thisSingleClick = thisSingleClick
        this.time = time
        this.activity = activity
    }

    override fun onClick(p0: View?) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - thisSingleClick.getLastClickTime()) > time || thisSingleClick is Checkable) {
            thisSingleClick.setLastClickTime(currentTime)
            val vv: AppCompatTextView = thisSingleClick as AppCompatTextView
            val customsCode = UserManager.customsCode
            val addr = activity.mViewModel?.mCurrAddress?.value
            val isCustomsType = activity.isCustomsType()
            // Each of these four flags is false unless the order is customs type, so a domestic
            // order skips all of those checks.
            val isPhoneCheck = isCustomsType && !InputCheckUtils.isPhoneNum11(addr?.phone)
            val isNameCheck = isCustomsType && addr?.linkName != activity.mCurrCustomsInfo?.realName
            val isPCheck = isCustomsType && addr?.phone != activity.mCurrCustomsInfo?.mobileNo
            // This is tested ahead of the name and mobile matches, which would otherwise report a
            // mismatch against absent customs info.
            val isClearance = isCustomsType && activity.mCurrCustomsInfo == null
            if (addr == null) { //不存在收货地址
                "请选择收货地址".showToast(activity, 0)
                ClientReportManger.reportTraceLog("trace_show_tip_address", 2, "")
            } else if (activity.mIsAddressControl && addr?.isLimitOrderConfirm == true) { //收货地址管控
                activity.mAddressControlInfo?.showToast(activity, 0)
            }else if (isPhoneCheck) { //跨境订单收货人手机号校验
                "请填写正确的收件人手机号".showToast(activity, 0)
            } else if (isClearance) { //跨境订单清关信息未填写
                "请填写清关信息".showToast(activity, 0)
                ClientReportManger.reportTraceLog("trace_show_tip_clearance", 2, "")
            } else if (isNameCheck) { //跨境订单收货人和清关人姓名校验
                "跨境订单收件人和清关人需要相同姓名".showToast(activity, 0)
                ClientReportManger.reportTraceLog("trace_show_tip_name", 2, "")
            } else if (isPCheck) { //跨境订单收货人和清关人手机号校验
                "跨境订单收件人和清关人需要同一手机号".showToast(activity, 0)
                ClientReportManger.reportTraceLog("trace_show_tip_phone", 2, "")
            } else if (!activity.mFooterView.findViewById<CheckBox>(R.id.checkAgree).isChecked) {
                "请确认购买须知".showToast(activity, 0)
                ClientReportManger.reportTraceLog("trace_show_tip_notice", 2, "")
            } else if (isCustomsType && customsCode?.isEmpty() == true) { //北京账号绑定提醒
                val registerInfo = activity.mViewModel?.mIsRegisterBeijing?.value
                val hasAccount = registerInfo?.hasAccount == true
                CDFBeijingBindDialog(activity, hasAccount, if (hasAccount) registerInfo else null).show()
            } else {
                // Reached only once every check above passes; loading is shown before the create
                // request is sent.
                activity.showDefaultLoading()
                activity.requestCreateOrder()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(p0)
    }
}
