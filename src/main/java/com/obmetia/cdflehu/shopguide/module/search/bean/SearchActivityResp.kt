/*
 * Response carrying the list of search activities, which may be null.
 */
package com.obmetia.cdflehu.shopguide.module.search.bean

import com.obmetia.cdflehu.network.base.CommonBody

class SearchActivityResp : CommonBody() {
    var activityList: List<SearchActivityBean>? = null
}
