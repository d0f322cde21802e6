/*
 * Holds a mobile number and verification code for binding, plus a mutable credential that defaults
 * to null.
 */
package com.obmetia.cdflehu.user.module.bind.bean

data class MobileBindReq(
    val mobileNo: String?,   //手机号码
    val verificationCode: String?, //验证码
    var credential:String? = null,//临时凭证
) {

}
