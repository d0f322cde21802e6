/*
 * Injects route extras into an OrderConfirmActivity: the order confirm string, the request
 * merchant list parsed from a string extra through ARouter's SerializationService, and the
 * from-cart flag. The string keeps its current value when extras are missing or lack its key, and
 * the flag keeps its current value when its extra is absent.
 */
package com.obmetia.cdflehu.deal.module.order

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.deal.module.order.bean.OrderCartMerchantItem

class `OrderConfirmActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        // Looked up on each inject call; when no SerializationService is registered, the merchant
        // list is left as it was and an error is logged.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be an OrderConfirmActivity, or this cast throws.
        val substitute: OrderConfirmActivity = target as OrderConfirmActivity
        substitute.mOrderConfirmStr = if (substitute.intent.extras == null) {
            substitute.mOrderConfirmStr
        } else {
            substitute.intent.extras?.getString("orderConfirmStr", substitute.mOrderConfirmStr)
        }
        substitute.mReqMerchantList = if (null != serializationService) {
            serializationService!!.parseObject<List<OrderCartMerchantItem>>(
                substitute.intent.getStringExtra("reqMerchantList"),
                object : TypeWrapper<List<OrderCartMerchantItem?>?>() {
                }.type
            )
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'mReqMerchantList' in class 'OrderConfirmActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
            substitute.mReqMerchantList
        }
        // A null isFromCart falls back to false as the default before the extra is read.
        substitute.isFromCart =
            substitute.intent.getBooleanExtra("isFromCart", substitute.isFromCart ?: false)
    }
}
