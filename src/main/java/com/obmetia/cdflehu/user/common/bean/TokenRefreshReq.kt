/*
 * Request body wrapping the refresh token, which must be non-null.
 */
package com.obmetia.cdflehu.user.common.bean

data class TokenRefreshReq(val refreshToken: String)
