/*
 * Holds the create-order result: sub-order ids, the order id and a code, all nullable and not
 * settable from outside the class.
 */
package com.obmetia.cdflehu.deal.module.order.bean

import com.obmetia.cdflehu.network.base.CommonBody

class CreateOrderResp : CommonBody() {

    /**
     * 子单号
     */
    var subOrderID: List<String>? = null
        private set

    /**
     * 订单ID
     */
    var orderID: String? = null
        private set

    var code: String? = null
        private set

}
