/*
 * Named switch entry; only on is mutable, and it starts false.
 */
package com.obmetia.cdflehu.base.bean

data class SwitchDetail(
    val type: String?,
    var on: Boolean = false,
    val switchName: String? = "",
)
