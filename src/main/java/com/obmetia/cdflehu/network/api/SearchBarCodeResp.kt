/*
 * Barcode search result: three nullable fields on top of CommonBody.
 */
package com.obmetia.cdflehu.network.api

import com.obmetia.cdflehu.network.base.CommonBody

class SearchBarCodeResp : CommonBody() {
    var keyWord: String? = null
    var goodsID: String? = null
    var leFoxID: String? = null
}
