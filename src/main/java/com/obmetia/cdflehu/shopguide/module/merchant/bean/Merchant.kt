package com.obmetia.cdflehu.shopguide.module.merchant.bean

/**
 * Holds one merchant's names, picture URLs, location and detail identifiers. Every field is
 * nullable, and only the two pinyin fields are mutable.
 */
data class Merchant(
    val city: String?,
    val default: Boolean?,
    val detailUrl: String?,
    val fullName: String?,
    val logo: String?,
    val name: String?,
    val pic: String?,
    val bigPic:String?,
    var pinyin:String?,
    var firstPinyin:String?,
    val detailID: String?,
    val isDutyFreeOpen:Boolean?
)
