/*
 * Copies the route's extras into an AddressEditActivity when it calls ARouter's inject.
 * addressInfo is parsed from the string extra "addressItem" through the SerializationService. The
 * two flags are read as booleans, falling back to the fields' current values when absent.
 */
package com.obmetia.cdflehu.user.module.address

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.bean.AddressItem

/**
 * Injects the route extras into [AddressEditActivity]; ARouter finds this class by its name.
 */
public class `AddressEditActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    // Looked up on each inject; if the lookup returns null, addressInfo keeps its value and only
    // an error is logged.
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as AddressEditActivity
    if (serializationService != null) {
      substitute.addressInfo = serializationService?.parseObject(substitute.intent.getStringExtra("addressItem"), object : TypeWrapper<AddressItem>() {
        }.type)
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'addressInfo' in class 'AddressEditActivity' , then you should implement 'SerializationService' to support object auto inject!")
    }
    // The fields start as false, so a missing extra leaves each flag false.
    substitute.isEditType = substitute.intent.getBooleanExtra("isEditType", substitute.isEditType!!)
    substitute.isNeedForceDefault = substitute.intent.getBooleanExtra("isNeedForceDefault", substitute.isNeedForceDefault!!)
  }
}
