/*
 * City record with nullable fields; its area list may also hold null entries.
 */
package com.obmetia.cdflehu.base.bean

data class CitysDto
    (
    val areaCode: String?,
    val areasDtos: List<AreasDto?>?,
    val id: Int?,
    val level: Int?,
    val name: String?,
    val parentId: Int?
)
