/*
 * Extends CommonBody with nullable resource entries and promotion content.
 */
package com.obmetia.cdflehu.user.common.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class ResourceResp(
    val resourceContent: List<ResourceContent>?,
    val promotionContent: PromotionContent?
) : CommonBody()
