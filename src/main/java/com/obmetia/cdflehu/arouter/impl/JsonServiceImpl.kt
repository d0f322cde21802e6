package com.obmetia.cdflehu.arouter.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import java.lang.reflect.Type

/**
 * ARouter's object serializer: Postcard.withObject (cart checkout, address and customs pages) and the
 * generated Autowired injectors look it up by type; written here with the app's own Gson helper, as no
 * implementation was in the tree.
 */
@Route(path = "/service/json")
class JsonServiceImpl : SerializationService {

    override fun init(context: Context?) {
    }

    override fun <T> json2Object(input: String?, clazz: Class<T>?): T? =
        JsonParseUtils.parseObject(input, clazz!!)

    override fun object2Json(instance: Any?): String = JsonParseUtils.toJSON(instance)

    override fun <T> parseObject(input: String?, clazz: Type?): T? =
        if (input == null) null else JsonParseUtils.parseTypeObject<T>(input, clazz!!)
}
