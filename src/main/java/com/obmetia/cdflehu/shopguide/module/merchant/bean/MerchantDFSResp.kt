/*
 * Response body with an image string and a category; private setters let callers read them but not
 * assign them.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.bean

import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.shopguide.module.home.bean.CategoryInfo

class MerchantDFSResp: CommonBody() {
    var DFSImage:String? = null
        private set

    var category: CategoryInfo? = null
        private set

}
