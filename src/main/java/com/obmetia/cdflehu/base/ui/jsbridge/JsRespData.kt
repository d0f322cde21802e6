/*
 * Carries a JSON payload, optional message, code defaulting to 0, and a settable callbackId.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import com.google.gson.JsonElement

data class JsRespData constructor(
    val data: JsonElement?,
    val msg: String? = null,
    val code: Int? = 0,
    var callbackId: String? = null
)
