/*
 * Prize list page response: announcement text, page count and items, all nullable.
 */
package com.obmetia.cdflehu.user.module.prize.bean

import com.obmetia.cdflehu.network.base.CommonBody

class PrizePublicResp : CommonBody() {

    val announce: String? = null

    val totalPage: Int? = null
    val list: List<PrizeItem>? = null

}
