/*
 * Response body that adds the grouped brand list to CommonBody's fields; null by default.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

class BrandListResp : CommonBody() {
    /*品牌列表*/
    val brandList: List<BrandGroup>? = null

}
