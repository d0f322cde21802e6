/*
 * Carries search filter choices: a price range held as strings, brand, category and merchant
 * selections as lists alongside keyed maps, and selected screen entries.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

import com.obmetia.cdflehu.base.bean.Brand
import com.obmetia.cdflehu.base.bean.ScreenSelectedEntity

class SearchFilter {
    var startPrice: String? = null

    var endPrice: String? = null

    var brandList: List<String?> = ArrayList<String>()

    /**
     * Starts as a LinkedHashMap, so until reassigned its iteration follows insertion order.
     */
    var brandShortList: Map<String?, Brand?> = LinkedHashMap<String?, Brand?>()

    var categoryList: List<String?> = ArrayList<String>()

    var categoryMap: Map<String?, String?> = LinkedHashMap<String?, String?>()

    var merchantList: List<String?> = ArrayList<String>()

    var merchantMap: Map<String?, String?> = LinkedHashMap<String?, String?>()

    var selectedData: List<ScreenSelectedEntity> = ArrayList<ScreenSelectedEntity>()


}
