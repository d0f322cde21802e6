/*
 * Fills the invoiceEditInfo field of an OrderInvoiceActivity from the intent that launched it.
 * inject looks up ARouter's SerializationService, reads the "invoiceEditInfo" string extra and
 * parses it into an InvoiceEditInfo. If the service cannot be found, the field is left untouched
 * and only an error is logged.
 */
package com.obmetia.cdflehu.deal.module.order

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo

class `OrderInvoiceActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        val service = ARouter.getInstance().navigation(SerializationService::class.java)
        serializationService = service
        // The unchecked cast throws for any target that is not an OrderInvoiceActivity, including
        // null.
        val substitute = target as OrderInvoiceActivity
        if (service != null) {
            // The anonymous TypeWrapper subclass carries the InvoiceEditInfo type, so the service
            // can deserialize the JSON-like extra into that class.
            substitute.invoiceEditInfo =
                service.parseObject(
                    substitute.intent.getStringExtra("invoiceEditInfo"),
                    object : TypeWrapper<InvoiceEditInfo>() {}.type
                )
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'invoiceEditInfo' in class 'OrderInvoiceActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
    }
}
