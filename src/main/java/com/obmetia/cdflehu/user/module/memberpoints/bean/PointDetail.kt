/*
 * One point change record, with all four fields nullable, shown as text by PointsDetailAdapter.
 */
package com.obmetia.cdflehu.user.module.memberpoints.bean

data class PointDetail(
    val changeScore: String?,
    val createTime: String?,
    val pointTypeText: String?,
    val remark: String?
)
