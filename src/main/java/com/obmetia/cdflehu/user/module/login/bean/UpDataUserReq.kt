/*
 * Pairs a new and an old UID; either may be null.
 */
package com.obmetia.cdflehu.user.module.login.bean

data class UpDataUserReq(
    val newUID: String?,
    val oldUID: String?
)
