/*
 * Extends CommonBody with one nullable Boolean that outside code can only read.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

import com.obmetia.cdflehu.network.base.CommonBody

class CheckOrderResp : CommonBody() {
    var isSuccessPay: Boolean? = null
        private set
}
