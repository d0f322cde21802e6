/*
 * Immutable value with nullable name, rule and isMultiple; equality compares all three.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class IntegralInfo(val name: String?, val rule: String?, val isMultiple: Boolean?)
