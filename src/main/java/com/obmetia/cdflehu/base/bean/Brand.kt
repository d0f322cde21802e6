/*
 * Holds one brand's names, IDs, icon and links; every field is nullable, and only the two names
 * can be reassigned.
 */
package com.obmetia.cdflehu.base.bean

data class Brand(
        //品牌中文名
        var brandChineseName: String?,
        //品牌英文名
        var brandEnglishName: String?,
        //品牌ID
        val brandID: String?,
        // 品牌短码
        val brandShortID: String?,
        //品牌ICon
        val brandIcon: String?,
        //链接地址
        val linkUrl: String?,
        //详情地址
        val detailUrl: String?

)
