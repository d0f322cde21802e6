/*
 * Copies the route extras into PaySuccessActivity's @JvmField properties when ARouter injects it.
 * For each extra that is missing, the field's current value is kept as the default.
 */
package com.obmetia.cdflehu.deal.module.pay

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PaySuccessActivity$$ARouter$$Autowired`:ISyringe{
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as PaySuccessActivity
        // A missing isMultiAllCreated keeps the field's initial -1.
        substitute.mIsMultiAllCreated = substitute.getIntent().getIntExtra("isMultiAllCreated", substitute.mIsMultiAllCreated)
        substitute.mOrderID = substitute.getIntent().getExtras()?.getString("orderID", substitute.mOrderID)?:substitute.mOrderID
        substitute.mPaymentCode = substitute.getIntent().getExtras()?.getString("paymentCode", substitute.mPaymentCode)?:substitute.mPaymentCode
        substitute.mPayType = substitute.getIntent().getExtras()?.getString("payType", substitute.mPayType)?:substitute.mPayType
        // Unlike the string fields, a missing subOrderID sets the field to null rather than
        // keeping its old value.
        substitute.mSubOrderID=substitute.intent.getSerializableExtra("subOrderID") as ArrayList<String>?
    }
}
