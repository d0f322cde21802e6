/*
 * Saves the given push switch list through the activity's view model, with no tracking or
 * permission check.
 */
package com.obmetia.cdflehu.deal.module.order

import com.obmetia.cdflehu.base.bean.SwitchDetail

/**
 * 保存推送设置
 */
internal class PushSettingSaver(private val activity: OrderDetailActivity) :
    Function1<MutableList<SwitchDetail>?, Unit> {

    override fun invoke(switchList: MutableList<SwitchDetail>?) {
        activity.mViewModel.pushSetting(switchList)
    }
}
