/*
 * Response body pairing a non-null list of detail entries with an optional notice.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class MerchantDetailResp(val detailContent: List<DetailContent>, val notice: String?) : CommonBody()
