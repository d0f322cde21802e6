/*
 * An immutable value pairing a bless text with an image string.
 */
package com.obmetia.cdflehu.deal.module.coupon.bean

data class GreetingListRespItem (
    val bless:String,
    val image:String
)
