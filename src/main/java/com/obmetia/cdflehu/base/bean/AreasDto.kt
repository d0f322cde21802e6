package com.obmetia.cdflehu.base.bean

/**
 * 省市区
 */
data class AreasDto(
    val areaCode: String?,
    val id: Int?,
    val level: Int?,
    val name: String?,
    val parentId: Int?
)
