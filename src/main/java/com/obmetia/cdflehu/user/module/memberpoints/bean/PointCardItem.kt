/*
 * Data for one point card row, with every field nullable; MemberPointsAdapter falls back on null
 * expiring, rule and isHas.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

data class PointCardItem (
    val available: String?,
    val cardCode: String?,
    val cardId: String?,
    val expiring: String?,
    val image: String?,
    val isHas: Boolean?,
    val name: String?,
    val rule: String?,
    val scope: String?,
)
