/*
 * Open base class holding real name, mobile number and ID code, all optional.
 */
package com.obmetia.cdflehu.base.bean

open class CustomsInfo(
    val realName: String? = null,
    val mobileNo: String? = null,
    val idCode: String? = null
)
