/*
 * Request body holding one brand id, sent by the brand category and brand merchant calls.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.bean

data class BrandCateReq(val brandId:String)
