/*
 * Response body that wraps a list of point cards, and the list itself may be null.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

import com.obmetia.cdflehu.network.base.CommonBody

data class MemberPointsResp (
    val pointCardList:  List<PointCardItem>?,
): CommonBody()
