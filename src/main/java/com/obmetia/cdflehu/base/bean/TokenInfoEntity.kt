/*
 * Holds access and refresh tokens; only accessToken can be reassigned after construction.
 */
package com.obmetia.cdflehu.base.bean

data class TokenInfoEntity(
    var accessToken: String?,
    val accessTokenExpiresAt: String? = null,
    val refreshToken: String?,
    val refreshTokenExpiresAt: String? = null
)
