/*
 * Data holder pairing a nullable target with a nullable type.
 */
package com.obmetia.cdflehu.base.bean

data class ExternalCredentialsReq(
    val target: String?,
    val type: String?
)
