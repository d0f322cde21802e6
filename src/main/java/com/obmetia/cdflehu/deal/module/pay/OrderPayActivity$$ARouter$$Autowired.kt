/*
 * Copies the extras of the Intent that started an OrderPayActivity into the activity's fields. It
 * looks up a SerializationService first and stores it, but the fields are read straight from the
 * Intent.
 */
package com.obmetia.cdflehu.deal.module.pay

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OrderPayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OrderPayActivity
        substitute.mIsJustFinish = substitute.intent.getBooleanExtra("isJustFinish", substitute.mIsJustFinish!!)
        substitute.mIsMultiAllCreated = substitute.intent.getIntExtra("isMultiAllCreated", substitute.mIsMultiAllCreated)
        // If the Intent has no extras bundle, or no such key, mOrderID keeps the value it had
        // before.
        substitute.mOrderID = substitute.intent.extras?.getString("orderID", substitute.mOrderID) ?: substitute.mOrderID
        // This field is always overwritten: it becomes null when the extra is missing.
        substitute.mSubOrderID = substitute.intent.getSerializableExtra("subOrderID") as java.util.ArrayList<String>?
    }
}
