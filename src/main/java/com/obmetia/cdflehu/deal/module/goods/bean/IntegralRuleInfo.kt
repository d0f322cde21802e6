/*
 * Immutable pair of nullable icon and text strings with data-class equality.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class IntegralRuleInfo(val icon: String?, val text: String?)
