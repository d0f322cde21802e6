/*
 * Holds nullable string fields; only appScheme is var and can be reassigned, and `package` needs
 * backticks because it is a Kotlin keyword.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

data class AppPayRequest(
    var appScheme: String?,
    val minipath: String?,
    val miniuser: String?,
    val msgType: String?,
    val noncestr: String?,
    val `package`: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?
)
