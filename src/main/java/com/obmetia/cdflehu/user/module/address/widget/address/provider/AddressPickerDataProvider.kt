/*
 * Builds a three-level map from province names to city names to area names, out of a list of
 * province items, and serves each picker stage's options from it. The init block writes into the
 * companion map mRegionData, which all instances share. stageData lists the provinces first. It
 * then looks up cities and areas using the names already chosen for the upper stages.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.provider

import android.content.Context

import com.obmetia.cdflehu.base.bean.ProvinceAreaItem

class AddressPickerDataProvider(context: Context, list: List<ProvinceAreaItem?>) :
    MultistagePickerDataProvider() {

    init {
        // Each province name keys a LinkedHashMap of city names to area-name lists, so the options
        // keep the input order.
        for (province in list) {
            val mapCity: MutableMap<String, List<String>> = LinkedHashMap()
            province?.citysDtos?.forEach {
                val listArea: MutableList<String> = ArrayList()
                it?.areasDtos?.forEach {
                    // A null area or area name is not skipped: toString turns it into the text
                    // "null".
                    listArea.add(it?.name.toString())
                } //地区数据
                mapCity[it?.name.toString()] = listArea
            } //城市数据
            // A repeated province name replaces the earlier province's cities. A repeated city
            // name within one province does the same to its areas at the line above.
            mRegionData[province?.name.toString()] = mapCity
        }
    }

    private val keys: List<String> = listOf(STAGE_KEY_PROVINCE, STAGE_KEY_CITY, STAGE_KEY_AREA)

    override fun stageKeys(): List<String> {
        return keys
    }

    override fun stageTabText(stageKey: String): String {
        return when (stageKey) {
            STAGE_KEY_PROVINCE -> "请选择"
            STAGE_KEY_CITY -> "请选择"
            STAGE_KEY_AREA -> "请选择"
            else -> "请选择"
        }
    }

    override fun stageData(
        stageKey: String,
        upperStageSelectedOptions: Map<String, String>
    ): List<String>? {
        return when (stageKey) {
            STAGE_KEY_PROVINCE -> {
                mRegionData.keys.toList()
            }
            STAGE_KEY_CITY -> {
                val provinceName = upperStageSelectedOptions[STAGE_KEY_PROVINCE]
                val provinceCities = mRegionData[provinceName]
                // If no province is chosen, or the name is unknown, the city stage gets an empty
                // list.
                provinceCities?.keys?.toList() ?: emptyList()
            }
            STAGE_KEY_AREA -> {
                val provinceName = upperStageSelectedOptions[STAGE_KEY_PROVINCE]
                val cityName = upperStageSelectedOptions[STAGE_KEY_CITY]
                val provinceCities = mRegionData[provinceName]
                // Unlike the city stage, an unknown province or city yields null here, not an
                // empty list.
                provinceCities?.get(cityName)
            }
            else -> emptyList()
        }
    }

    companion object {
        /**
         * Shared by every instance, so a second provider adds to the first one's data or
         * overwrites it.
         */
        var mRegionData: MutableMap<String, MutableMap<String, List<String>>> = LinkedHashMap()
    }

}
