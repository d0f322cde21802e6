/*
 * Binds one dialog row per SwitchDetail, showing its switchName and a checkbox that mirrors its on
 * flag. convert only reads the item and writes nothing back when the box is toggled.
 */
package com.obmetia.cdflehu.deal.module.order.adapter

import android.widget.CheckBox
import android.widget.TextView
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.deal.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PushSettingDialogAdapter(
    data: List<SwitchDetail>,
    resID: Int = R.layout.item_push_setting_dialog
) : BaseQuickAdapter<SwitchDetail, BaseViewHolder>(resID, data) {
    override fun convert(helper: BaseViewHolder, item: SwitchDetail?) {
        item?.let {
            helper.getView<TextView>(R.id.itemName)?.text = it.switchName
            helper.getView<CheckBox>(R.id.checkBox)?.isChecked = it.on
        }
    }
}
