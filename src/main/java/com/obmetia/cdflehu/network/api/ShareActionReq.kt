/*
 * Share-action request; shareId and sourceUserId default to empty strings.
 */
package com.obmetia.cdflehu.network.api

data class ShareActionReq(
    val action: String?,
    val memberCode: String?,
    val shareId: String? = "",
    val sourceUserId: String? = ""
)
