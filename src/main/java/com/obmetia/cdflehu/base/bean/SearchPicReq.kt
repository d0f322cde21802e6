/*
 * Wraps one image, as Base64 text, for a picture search request.
 */
package com.obmetia.cdflehu.base.bean

data class SearchPicReq(
    var imgBase64: String?,
)
