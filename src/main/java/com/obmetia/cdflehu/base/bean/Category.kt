package com.obmetia.cdflehu.base.bean

/**
 * categoryGroup holds child categories, so categories can nest to any depth.
 */
data class Category(
    //分类分组
    val categoryGroup: List<Category>?,
    //分类ID
    val categoryID: String?,
    //分类Icon
    val categoryIcon: String?,
    //分类Name
    val categoryName: String?,
    //链接地址
    val linkUrl: String?,
    //资源名称
    val resourceName: String?
)
