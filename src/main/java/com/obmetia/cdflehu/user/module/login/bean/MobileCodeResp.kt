/*
 * Holds a mobile code reply; each field may be null, so callers check before use.
 */
package com.obmetia.cdflehu.user.module.login.bean

data class MobileCodeResp(
    val expiresAt: String?,
    val offsetSeconds: Int?,
    val sendTime: String?,
    val credential: String?
)
