/*
 * Holds integer codes that record where a page was entered from. The codes run from 100 to 110
 * with no gaps and no repeats, so each code maps to exactly one entry route.
 */
package com.obmetia.cdflehu.base.constants

object SourceFromConstants {
    const val SOURCE_FROM_PAGE_HOME = 100
    const val SOURCE_FROM_SEARCH_TITLE = 101
    const val SOURCE_FROM_SEARCH_CATEGORY = 102
    const val SOURCE_FROM_SEARCH_BRAND = 103
    const val SOURCE_FROM_PAGE_SEARCH = 104
    const val SOURCE_FROM_PAGE_SEARCH_RESULT = 105
    const val SOURCE_FROM_SEARCH_TITLE_VOICE = 106
    const val SOURCE_FROM_SEARCH_TITLE_CAMERA = 107
    const val SOURCE_FROM_SEARCH_BRAND_SHOP = 108        // 搜索品牌结果页 -> 能逛进入品牌店
    const val SOURCE_FROM_SEARCH_MERCHANT_SHOP = 109     // 搜索品牌结果页 -> 能逛进入商户店铺
    const val SOURCE_FROM_SEARCH_BAR_CODE = 110          // 搜索->条形码会场
}
