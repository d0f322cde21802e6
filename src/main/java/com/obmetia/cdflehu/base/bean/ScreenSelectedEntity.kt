/*
 * Plain mutable holder, not a data class, so equality is by reference.
 */
package com.obmetia.cdflehu.base.bean

class ScreenSelectedEntity(
var key: String? = null,
var title: String? = null,
var subTitle: String? = null
)
