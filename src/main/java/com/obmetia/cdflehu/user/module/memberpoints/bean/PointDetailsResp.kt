/*
 * Holds a point-details reply: a nullable amount and entry list, on top of CommonBody.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class PointDetailsResp(
    val amount: Int?,
    val pointDetailList: List<PointDetail>?
) : CommonBody()
