/*
 * Wraps Gson and org.json parsing behind calls that never throw: every method catches failures and
 * returns null, an empty map or an empty string instead. Each Gson-based method fetches an
 * instance from GsonBuildUtils.buildGson, so they all share whatever configuration it applies. The
 * overloads differ only in how the target type is given: a Class, a Type, a TypeToken or a reified
 * type parameter.
 */
package com.obmetia.cdflehu.base.util.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * 描述:封装使用gson来解析json
 */
object JsonParseUtils {
    /**
     * Flattens one level of a JSON object into strings through org.json, so {"a":1,"b":{"c":2}}
     * gives a="1" and b set to the nested object's JSON text; malformed input is swallowed and
     * yields an empty map.
     */
    fun json2Map(jsonString: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(jsonString)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value: String = jsonObject.optString(key) ?: ""
                map.put(key, value)
            }
        } catch (e: Exception) {
        }
        return map
    }
    /**
     * 将json转成JavaBean
     */
    fun <T> parseObject(text: String?, clazz: Class<T>): T? {
        var t: T? = null
        try {
            t = GsonBuildUtils.buildGson().fromJson(text, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }

    /**
     * 将json转成JavaBean
     */
    inline fun <reified T> parseObject(text: String?): T? {
        var t: T? = null
        try {
            // T::class.java drops generic arguments, so for types such as List<Foo> use
            // parseContainer, whose reified TypeToken keeps them.
            t = GsonBuildUtils.buildGson().fromJson(text, T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }

    /**
     * 将json转成指定Type的对象
     */
    fun <T> parseTypeObject(text: String, clazz: Type): T? {
        var t: T? = null
        try {
            t = GsonBuildUtils.buildGson().fromJson<T>(text, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }
    /**
     * 将json转成集合T
     */
    inline fun <reified T> parseContainer(text: String): T? {
        var t: T? = null
        try {
            // The anonymous TypeToken subclass records the full reified type, type arguments
            // included, because the function is inlined at each call site.
            t = GsonBuildUtils.buildGson().fromJson<T?>(
                text,
                object : TypeToken<T?>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }
    /**
     * 将json转成集合T
     */
    fun <T> parseContainer(text: String, token: TypeToken<T>): T? {
        var t: T? = null
        try {
            t = GsonBuildUtils.buildGson().fromJson<T?>(text, token.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }
    /**
     * 将json转成集合 ArrayList<T>
     */
    inline fun <reified T> parseListData(text: String): ArrayList<T>? {
        var t: ArrayList<T>? = null
        try {
            t = GsonBuildUtils.buildGson().fromJson<ArrayList<T>>(
                text,
                object : TypeToken<ArrayList<T>>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }
    /** 将实体类转换为JSON字符串 */
    fun toJSON(any: Any?): String {
        // A null object gives an empty string rather than the text "null", and a serialization
        // failure also leaves the empty string.
        if (any == null) {
            return ""
        }
        var gsonString = ""
        try {
            gsonString = GsonBuildUtils.buildGson().toJson(any)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return gsonString
    }

    fun toJSON(any: Any?, strategy: ExclusionStrategy): String {
        if (any == null) {
            return ""
        }
        var gsonString = ""
        try {
            gsonString = GsonBuildUtils.buildGson(strategy).toJson(any)
        } catch (e: Exception) {
        }

        return gsonString
    }
}
