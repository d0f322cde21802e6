/*
 * Groups a brand's store name and link with its story; every field is nullable and read-only.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

data class BrandInfo(val brandStoreName: String?,
                                 val brandStoreUrl: String?,
                                 val brandStory: String?,
                                 val brandStoryText: String?)
