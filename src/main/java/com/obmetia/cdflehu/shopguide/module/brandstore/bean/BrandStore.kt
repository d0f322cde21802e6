/*
 * Holds one brand store entry as five strings: image, logo, title, url and newImage, none of them
 * nullable.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.bean

data class BrandStore(
    val image: String,
    val logo: String,
    val title: String,
    val url: String,
    val newImage:String,
)
