/*
 * Carries a bind key, the new mobile and a verification code for changing a bound number.
 */
package com.obmetia.cdflehu.user.module.bind.bean

data class MobileChangeReq(val bindKey:String?,val mobile: String?, val verificationCode:String?) {
}
