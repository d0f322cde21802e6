/*
 * Response extending CommonBody whose data holds the address list, null until set.
 */
package com.obmetia.cdflehu.base.bean

import com.obmetia.cdflehu.network.base.CommonBody

class AddressListResp : CommonBody() {
    var data: List<AddressItem>? = null
}
