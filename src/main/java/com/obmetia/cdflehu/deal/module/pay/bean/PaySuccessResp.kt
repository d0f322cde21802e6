/*
 * Response extending CommonBody with one nullable string that outside code can read but not
 * assign.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

import com.obmetia.cdflehu.network.base.CommonBody

class PaySuccessResp : CommonBody() {
    var data: String? = null
        private set
}
