/*
 * Handles a push-settings result. It saves the switches through the view model and logs one
 * tracking event per switch. It then opens the app's notification settings when the push
 * permission check fails.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.AppInfoUtil

/**
 * 推送设置结果处理
 */
internal class PushSetResultHandler(private val activity: OrderDetailActivity) :
    Function2<MutableList<SwitchDetail>?, String?, Unit> {
    override fun invoke(switchList: MutableList<SwitchDetail>?, url: String?) {
        activity.mViewModel.pushSetting(switchList)
        //埋点
        switchList?.forEach {
            // Each switch's on flag is logged as the label 开 or 关.
            CommonTrackUtil.trackPushSetClick(activity, it.switchName, if (it.on) "开" else "关")
        }
        //通知权限未开启时直接跳转到 APP 通知权限设置界面
        if (!AppInfoUtil.checkPushSwitchStatus(activity)) {
            AppInfoUtil.go2AppNotificationSettings(activity)
        }
    }
}
