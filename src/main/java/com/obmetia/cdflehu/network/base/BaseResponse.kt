/*
 * Generic response wrapper whose code defaults to -1 and whose data may be null.
 */
package com.obmetia.cdflehu.network.base

open class BaseResponse<T>(
    var code: Int = -1,
    var data: T?,
    var message: String = "",
    var originalMessage: String,
    var success: Boolean
)
