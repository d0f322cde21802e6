/*
 * Describes one user tab entry: image URL, path, title and type, all nullable.
 */
package com.obmetia.cdflehu.base.bean

data class UserTabItem(
    val imageUrl: String?,
    val path: String?,
    val title: String?,
    val type: String?,
)
