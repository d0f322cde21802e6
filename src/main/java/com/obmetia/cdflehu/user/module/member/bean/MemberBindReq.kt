/*
 * Request body for member binding; type, mobile number and refresh token are required, the rest
 * default.
 */
package com.obmetia.cdflehu.user.module.member.bean

data class MemberBindReq(val memberType: String?, val mobileNo: String?, val refreshToken: String?, val verificationCode: String? = null,
    val idCode: String? = null, val prompt: Boolean? = false, val realName: String? = null)
