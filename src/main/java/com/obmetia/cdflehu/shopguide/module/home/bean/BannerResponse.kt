/*
 * Banner entry with nullable fields; localPath and imagePath default to null.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

data class BannerResponse(
    var id: Int?,
    var url: String?,
    var localPath: Int? = null,
    var imagePath: String? = null
)
