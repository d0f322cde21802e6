/*
 * Copies router extras into an AddressMangerActivity. isFromOrder is read as a boolean whose
 * default is the field's current value. merchantIds is parsed from a string extra by the router's
 * SerializationService.
 */
package com.obmetia.cdflehu.user.module.address

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 解析自动装配的全部参数
 */
class `AddressMangerActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as AddressMangerActivity
        // The !! needs isFromOrder to be non-null here; the field starts as false.
        substitute.isFromOrder = substitute.intent.getBooleanExtra("isFromOrder", substitute.isFromOrder!!)
        // Without a SerializationService, the error is logged and merchantIds keeps its current
        // value.
        substitute.merchantIds = if (null != serializationService)
            serializationService!!.parseObject(substitute.intent.getStringExtra("merchantIds"), object : TypeWrapper<List<String>?>() {}.type)
        else {
                Log.e("ARouter::", "You want automatic inject the field 'merchantIds' in class 'AddressMangerActivity' , then you should implement 'SerializationService' to support object auto inject!")
            substitute.merchantIds
        }
    }
}
