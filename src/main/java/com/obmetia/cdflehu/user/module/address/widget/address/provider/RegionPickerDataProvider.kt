package com.obmetia.cdflehu.user.module.address.widget.address.provider

/**
 * Stage keys of the region picker.
 */
internal const val STAGE_KEY_PROVINCE = "Province"
/**
 * These strings key upperStageSelectedOptions, so renaming one changes which selection a stage
 * reads.
 */
internal const val STAGE_KEY_CITY = "City"
internal const val STAGE_KEY_AREA = "Area"
