/*
 * Records one allowance entry in five required, immutable strings. Unlike the creation record, it
 * has subAt and subReason instead of expiry fields.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class AllowanceSubEntity(
                              val issuer: String,
                              val name: String,
                              val subAt: String,
                              val subReason: String,
                              val value: String
)
