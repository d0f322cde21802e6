/*
 * Adds address data, preselected options and close and completion callbacks to the config
 * settings; completion delivers the chosen options as a string-to-string map.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

import com.obmetia.cdflehu.base.bean.AddressItem

interface PickerInterface : PickerConfigInterface {
    fun setDataList(data: List<AddressItem>)
    fun setOnPickCloseListener(l: () -> Unit)
    fun setOnPickCompletedListener(l: (Map<String,String>) -> Unit)
    fun setPreselectedOptions(selectedOptions: Map<String, String>)
}
