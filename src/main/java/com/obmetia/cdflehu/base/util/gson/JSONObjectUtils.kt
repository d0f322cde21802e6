/*
 * Reads values from org.json objects without throwing: when the key is null, blank, absent or
 * holds the wrong type, each helper returns an empty string, empty object, empty array, 0 or an
 * empty map. jsonToMap is built on getExString, and getMap on jsonToMap, flattening one level of
 * an object into string values.
 */
package com.obmetia.cdflehu.base.util.gson

import android.text.TextUtils

import com.obmetia.cdflehu.base.extension.toSafeInt

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.getExString(key: String?):String{
    var value : String = ""
    if (!key.isNullOrBlank() && this.has(key)){
        // Values that are not strings come back as their text, so a number 5 gives "5".
        value = this.optString(key)
        if (TextUtils.isEmpty(value)){
            value = ""
        }
    }
    return value
}

fun JSONObject.getExJsonObject(key: String?):JSONObject{
    var obj = JSONObject("{}")
    if (!key.isNullOrBlank() && this.has(key)){
        try {
            obj = this.optJSONObject(key) ?: JSONObject("{}")
        }catch (e:Exception){
        }
    }
    return obj
}

fun JSONObject.getExJsonArray(key: String?):JSONArray{
    var obj = JSONArray()
    // No has check is made here; optJSONArray already returns null for an absent key, and that
    // becomes an empty array.
    if (!key.isNullOrBlank()){
        try {
            obj = this.optJSONArray(key) ?: JSONArray()
        }catch (e:Exception){
        }
    }
    return obj
}

fun JSONObject.getExInt(key: String?):Int{
    var obj = 0
    if (!key.isNullOrBlank() && this.has(key)){
        // Numbers and numeric strings are both handed to toSafeInt as text.
        obj = this.opt(key)?.toString().toSafeInt()
    }
    return obj
}

fun JSONObject.getMap(key: String?): Map<String,String>{
    var obj = HashMap<String,String>()
    if (!key.isNullOrBlank() && this.has(key)){
        try {
            // optJSONObject returns null for a value that is not an object, and jsonToMap turns
            // that null into an empty map.
            obj = this.optJSONObject(key).jsonToMap()
        }catch (e:Exception){
        }
    }
    return obj
}

fun JSONObject?.jsonToMap(): HashMap<String,String>{
    var mapOption= HashMap<String, String>()
    if (this == null || this.length() <= 0){
        return mapOption
    }
    this.keys()?.let {
        while (it.hasNext()) {
            val key = it.next() ?: ""
            // Nested objects or arrays are stored as their JSON text, through getExString.
            val value = this.getExString(key)
            mapOption[key] = value
        }
    }
    return mapOption
}
