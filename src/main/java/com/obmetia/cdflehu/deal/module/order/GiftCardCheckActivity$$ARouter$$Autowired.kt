/*
 * Copies the launch extras from a GiftCardCheckActivity's intent into its fields. The order ID,
 * gift card amount and multi-order flag each keep their current value when their extra is absent.
 * The subOrderID list is overwritten even when its extra is missing, and becomes null.
 */
package com.obmetia.cdflehu.deal.module.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GiftCardCheckActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a GiftCardCheckActivity. Any other object, or null, makes this cast
        // throw.
        val activityTarget = target as GiftCardCheckActivity
    
        activityTarget.mIsMultiAllCreated = activityTarget.intent.getIntExtra("isMultiAllCreated", activityTarget.mIsMultiAllCreated)
        activityTarget.mOrderID = activityTarget.intent.extras?.getString("orderID") ?: activityTarget.mOrderID
        activityTarget.mSubOrderID = activityTarget.intent.getSerializableExtra("subOrderID") as java.util.ArrayList<String>?
        activityTarget.mGiftCardAmount = activityTarget.intent.extras?.getString("giftCardAmount") ?: activityTarget.mGiftCardAmount
      }
}
