/*
 * Response body that adds a nullable category list to CommonBody's fields; null by default.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

class CategoryListResp : CommonBody() {

    /*分类列表*/
    val categoryList: List<Category>? = null

}
