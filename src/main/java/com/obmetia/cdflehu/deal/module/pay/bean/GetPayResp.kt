/*
 * Response extending CommonBody that carries a payment code plus one optional object per pay
 * channel; the setters are private, so code outside the class can only read these fields.
 */
package com.obmetia.cdflehu.deal.module.pay.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GetPayResp : CommonBody() {
    var paymentCode: String? = null
        private set
    var aliPay: AliPay? = null
        private set
    var bestPay: BestPay? = null
        private set
    var unionPay: UnionPay? = null
        private set
    var wechatPay: WechatPay? = null
        private set
}
