/*
 * Carries device login results: access and refresh tokens with expiry strings, user agent and user
 * id, each nullable.
 */
package com.obmetia.cdflehu.user.module.login.bean

import com.obmetia.cdflehu.base.bean.UserAgentEntity

data class DeviceLoginResp(
    val accessToken: String?,
    val accessTokenExpiresAt: String?,
    val refreshToken: String?,
    val refreshTokenExpiresAt: String?,
    val userAgent: UserAgentEntity?,
    val userId: String?
)
