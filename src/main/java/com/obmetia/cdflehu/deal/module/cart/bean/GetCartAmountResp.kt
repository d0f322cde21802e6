/*
 * Holds a cart amount response extending CommonBody; every field is publicly readable but
 * assignable only inside the class, defaulting to null, or zero for quantity.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

import com.obmetia.cdflehu.network.base.CommonBody

class GetCartAmountResp:CommonBody() {

    var activityID: Map<String, List<String>>? = null
        private set
    var amount: String? = null
        private set
    var costAmount: String? = null
        private set
    var discountList: List<Discount>? = null
        private set
    var quantity: Int = 0
        private set
    var merchantSub: List<MerchantSub>? = null
        private set
}
