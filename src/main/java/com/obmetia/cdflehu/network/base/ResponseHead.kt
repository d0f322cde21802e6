/*
 * Response header fields, all nullable, so absent values stay null rather than taking defaults.
 */
package com.obmetia.cdflehu.network.base

data class ResponseHead(
    var isSuccess: Boolean?,
    var latestVersion: String?,
    var resultMessage: String?,
    var code: Int?,
    var androidUrl: String?,
    var traceId: String?
)
