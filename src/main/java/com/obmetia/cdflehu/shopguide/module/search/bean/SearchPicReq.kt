/*
 * Wraps one image, encoded as a Base64 string, for a picture search request.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

data class SearchPicReq(var imgBase64: String)
