/*
 * Holds one allowance entry as eight immutable strings. Only expiresNote may be null, so amounts
 * and dates stay as plain text.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

/**
 * Data-class equality compares all eight properties, so two entries are unequal if any single
 * field differs.
 */
data class AllowanceCreateEntity(
                                 val createDate: String,
                                 val createYear: String,
                                 val description: String,
                                 val expiresAt: String,
                                 val expiresNote: String?,
                                 val issuer: String,
                                 val name: String,
                                 val value: String
)
