package com.obmetia.cdflehu.base.bean

/**
 * Request body of the category list (/restapi/search/category); CategoryRepository sends type 0.
 */
data class CategoryReq(val type: Int)
