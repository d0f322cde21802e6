package com.obmetia.cdflehu.base.bean

/*品牌分类*/
data class BrandGroup(
        val brands: List<Brand>?,
        /**
         *品牌分类索引
         */
        val index: String?
)
