/*
 * Holds a chosen IntegralItem and its merchant ID; both are mutable and nullable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class MerchantIntegralEditInfo(var merchantIntegral: IntegralItem?, var merchantID: String?)
