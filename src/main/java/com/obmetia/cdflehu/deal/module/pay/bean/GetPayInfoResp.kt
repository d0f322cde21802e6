/*
 * Extends CommonBody with nullable fields that outside code can read but never assign, and each
 * starts as null.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GetPayInfoResp : CommonBody() {
    var amount: String? = null
        private set
    /**
     * Typed Int? while amount and the dates are strings, and nothing here converts between them.
     */
    var expireTime: Int? = null
        private set
    var expireDate: String? = null
        private set
    var nowDate: String? = null
        private set
    var payPromotion: String? = null
        private set
    var paymentList: List<Payment>? = null
        private set
    var paymentSubsidy: List<PaymentSubsidy>? = null
        private set
}
