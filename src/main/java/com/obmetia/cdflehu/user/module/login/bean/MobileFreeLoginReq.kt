/*
 * Mobile free login request; both tokens, operator and userAgent are required, the rest default.
 */
package com.obmetia.cdflehu.user.module.login.bean

import com.obmetia.cdflehu.base.bean.UserAgentEntity

data class MobileFreeLoginReq(
    val md5: String = "YOUR_APP_SIGNATURE_MD5",
    val bundleId: String = "com.obmetia.cdflehu",
    val opToken: String,
    val operator: String,
    val userAgent: UserAgentEntity,
    val zwToken: String,
    var deviceId: String? = null,
    val rid: String? = null,
)
