/*
 * Shows three order-notification switches plus the system notification status, and keeps each
 * switch in step with a locally stored value and a server request. A tap stores the switch's new
 * value through UserManager, sends it through SettingViewModel.pushSetting tagged with its key,
 * and records a click event. The loadState observer later uses that key to undo the switch and the
 * stored value if the request did not succeed. Each onResume rechecks the system permission,
 * updates its label and reports a changed value under the "system" key.
 */
package com.obmetia.cdflehu.user.module.setting

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.AppInfoUtil
import com.obmetia.cdflehu.base.util.ResourceUtils
import com.obmetia.cdflehu.base.util.singleClick
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.user.R
import com.obmetia.cdflehu.user.module.setting.vm.SettingViewModel
import kotlinx.android.synthetic.main.setting_push_activity.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/pushSetting")
class PushSettingActivity : BaseVMActivity<SettingViewModel>() {

    /**
     * Set once in initView from stored values; taps do not update these fields.
     */
    var switchDeliverStatus : Boolean = false
    var switchReceivedStatus : Boolean = false
    var switchRefundStatus : Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.setting_push_activity
    }

    private lateinit var tvCenter : TextView

    private lateinit var imgBack: ImageView
    override fun initView() {
        super.initView()
        tvCenter = titleBar.findViewById(R.id.tvCenter)
        tvCenter.text = "通知设置"
        tvCenter.visibility = View.VISIBLE
        imgBack = titleBar.findViewById(R.id.imgBack)
        imgBack.singleClick {
            finish()
        }

        // A key with no stored value counts as off.
        switchDeliverStatus = UserManager.getNotificationSwitchStatus("order_shipping")?: false
        switchReceivedStatus = UserManager.getNotificationSwitchStatus("order_sign")?: false
        switchRefundStatus = UserManager.getNotificationSwitchStatus("order_refund_review_pass")?: false
        switchDeliver.setOpened(switchDeliverStatus)
        switchReceived.setOpened(switchReceivedStatus)
        switchRefund.setOpened(switchRefundStatus)

        switchDeliver.singleClick {
            // Each handler stores the new value before or right after sending, so when the
            // observer runs, the stored value is the state after the tap.
            val isOpened = switchDeliver.isOpened
            UserManager.setNotificationSwitchStatus("order_shipping", isOpened)
            val list: MutableList<SwitchDetail> = ArrayList()
            list.add(SwitchDetail("order_shipping", isOpened))
            // The key passed here comes back as loadState.urlKey, which tells the observer which
            // switch to undo.
            mViewModel.pushSetting(list, "order_shipping")
            trackClick("您购买的商品开始发货", isOpened)
        }
        switchReceived.singleClick {
            val isOpened = switchReceived.isOpened
            val list: MutableList<SwitchDetail> = ArrayList()
            list.add(SwitchDetail("order_sign", isOpened))
            mViewModel.pushSetting(list, "order_sign")
            UserManager.setNotificationSwitchStatus("order_sign", isOpened)
            trackClick("您的包裹已签收", isOpened)
        }
        switchRefund.singleClick {
            val isOpened = switchRefund.isOpened

            val list: MutableList<SwitchDetail> = ArrayList()
            list.add(SwitchDetail("order_refund_review_pass", isOpened))
            mViewModel.pushSetting(list, "order_refund_review_pass")
            UserManager.setNotificationSwitchStatus("order_refund_review_pass", isOpened)
            trackClick("您的退款已经审核通过", isOpened)
        }
        // Leaving for the system settings screen and returning runs onResume, which refreshes
        // tvSystemStatus.
        viewSystemPush.setOnClickListener {
            AppInfoUtil.go2AppNotificationSettings(this)
        }
    }

    fun trackClick(name:String?, isOpen:Boolean){
        CommonTrackUtil.trackPushSetClick(this,name,if(isOpen) "开" else "关")
    }

    override fun initDataObserver() {
        super.initDataObserver()

        // When the push setting request fails, flip the affected switch back
        // A recreated screen is handed the last state again; it was handled already.
        val handled = mViewModel.loadState.value
        mViewModel.loadState.observe(this) {
            if (it === handled) return@observe
            val key = it?.urlKey
            if (key.isNullOrEmpty()) return@observe
            // Example: the switch was off and the user turned it on, so true is stored; the
            // request fails, so the switch is set to false and false is stored.
            val beforeUpdateState = UserManager.getNotificationSwitchStatus(key) ?: false
            // A missing response or response head counts as a failure too.
            val isSuccess = mViewModel.pushLiveData.value?.responseHead?.isSuccess == true
            if (!isSuccess) {
                when (key) {
                    "order_sign" -> switchReceived.setOpened(!beforeUpdateState)
                    "order_refund_review_pass" -> switchRefund.setOpened(!beforeUpdateState)
                    "order_shipping" -> switchDeliver.setOpened(!beforeUpdateState)
                }
                // Only the three switch keys are written back; a failed "system" report changes
                // nothing here.
                if (key in listOf("order_sign", "order_refund_review_pass", "order_shipping")) UserManager.setNotificationSwitchStatus(key, !beforeUpdateState)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, since the user may have changed the permission outside the app.
        val systemStatus = AppInfoUtil.checkPushSwitchStatus(this)
        if(systemStatus){
            tvSystemStatus.text = "已开启"
            tvSystemStatus.setTextColor(ResourceUtils.getResColor(R.color.text_03_333333))
        }else{
            tvSystemStatus.text = "未开启"
            tvSystemStatus.setTextColor(ResourceUtils.getResColor(R.color.color_777777))
        }
        val oldSystemStatus = UserManager.getSystemSwitchStatus()
        // The system status is sent only when it differs from the stored value, not on every
        // resume.
        if(systemStatus != oldSystemStatus){
            val list: ArrayList<SwitchDetail> = arrayListOf()
            list.add(SwitchDetail("system", systemStatus))
            mViewModel.pushSetting(list, "system")
        }
    }

    override fun getPageName(): String {
        return "settings"
    }
}
