/*
 * Page request as parsed by Gson; reqData holds JSON specific to each action.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import com.google.gson.JsonElement

data class JsMessage (
    val action: String?,
    val isRespond: Boolean?,
    val reqData: JsonElement?,
    var callbackId: String
)
