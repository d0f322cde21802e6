/*
 * Converts between a Region and the stage-keyed map of MultistagePickerDialog. The province list
 * feeds an AddressPickerDataProvider, presets become a map before being handed on, and completed
 * picks become a Region again for the caller's listener.
 */
package com.obmetia.cdflehu.user.module.address.widget.address

import android.content.Context
import com.obmetia.cdflehu.base.bean.ProvinceAreaItem
import com.obmetia.cdflehu.user.module.address.widget.address.provider.AddressPickerDataProvider
import com.obmetia.cdflehu.user.module.address.widget.address.provider.STAGE_KEY_AREA
import com.obmetia.cdflehu.user.module.address.widget.address.provider.STAGE_KEY_CITY
import com.obmetia.cdflehu.user.module.address.widget.address.provider.STAGE_KEY_PROVINCE

/**
 * Province / city / area picker over the provinceArea list, shown in a [MultistagePickerDialog].
 */
class AddressPickerDialog(context: Context, list: List<ProvinceAreaItem?>?) {

    /** A picked (or preset) region; area is null where the city has no areas. */
    data class Region(val province: String?, val city: String?, val area: String?)

    /**
     * A null list becomes empty, so the dialog can still be built with nothing to pick.
     */
    private val dialog = MultistagePickerDialog(context, AddressPickerDataProvider(context, list.orEmpty()))

    fun setOnAddressPickSuccessListener(listener: (Region) -> Unit) {
        dialog.setOnPickCompletedListener {
            // A stage missing from the picked map gives a null field; for example, a city without
            // areas yields a Region whose area is null.
            listener(Region(it[STAGE_KEY_PROVINCE], it[STAGE_KEY_CITY], it[STAGE_KEY_AREA]))
        }
    }

    fun setDefaultRegion(region: Region) {
        // Only non-null parts go into the map, kept in province, city, area order.
        val options = LinkedHashMap<String, String>()
        region.province?.let { options[STAGE_KEY_PROVINCE] = it }
        region.city?.let { options[STAGE_KEY_CITY] = it }
        region.area?.let { options[STAGE_KEY_AREA] = it }
        dialog.setPreselectedOptions(options)
    }

    fun show() {
        dialog.show()
    }
}
