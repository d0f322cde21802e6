/*
 * All six fields are nullable, including the nested CitysDto list and numeric ids.
 */
package com.obmetia.cdflehu.base.bean

data class ProvinceAreaItem(
    val areaCode: String?,
    val citysDtos: List<CitysDto>?,
    val id: Int?,
    val level: Int?,
    val name: String?,
    val parentId: Int?
)
