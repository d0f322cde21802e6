/*
 * Immutable header record; status is a nullable Int kept alongside status_text.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class HeaderItem(
    val message_id: String?,
    val name: String?,
    val namespace: String?,
    val status: Int?,
    val status_text: String?,
    val task_id: String?
)
