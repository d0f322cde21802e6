/*
 * Null-tolerant helpers for collections and maps that return empty or zero values instead of
 * failing. They cover size lookup, array membership, and turning loosely typed maps into
 * HashMap<String, String> while dropping blank keys or values. The typed getters are layered:
 * getDecodeString and getInt both read through getString, so a null map or missing key becomes ""
 * before any decoding or parsing.
 */
package com.obmetia.cdflehu.base.extension

import com.obmetia.cdflehu.base.util.UrlCodeUtils
import java.io.Serializable

fun <T> Collection<T>?.getSizeEx(): Int {
    // A null collection counts as size 0.
    this?:return 0
    return size
}

/**
 * Elements are first matched by equality. When an element is reached that is a Class object, the
 * result is decided by whether the target's runtime class is assignable to the reified T, and
 * later elements are not checked.
 */
inline fun <reified T> Array<T>?.hasElement(target: T): Boolean {
    this?:return false

    for (t in this) {
        when {
            target == t -> return true
            t is Class<*> -> return T::class.java.isAssignableFrom((target as Any).javaClass)
        }
    }
    return false
}

/**
 * Always returns a new map, never the receiver; a null or empty receiver gives an empty map.
 */
fun HashMap<String, String>?.removeDuplicate(): HashMap<String, String> {
    val newMap = HashMap<String, String>()
    if (this.isNullOrEmpty()) return newMap
    for (entry in this) {
        // A key is written when it is absent or its stored value is empty, and a null value coming
        // from Java is stored as "".
        if (!newMap.containsKey(entry.key) || newMap[entry.key].isNullOrEmpty()) {
            newMap[entry.key] = entry.value ?: ""
        }
    }
    return newMap
}

fun  Map<String, *>?.getString(key: String): String {
    if (!this.isNullOrEmpty()) {
        // Any value type is rendered with toString, so a stored 5 yields "5"; a missing key or
        // null value gives "".
        return get(key)?.toString() ?: ""
    }
    return ""
}

fun  Map<String, *>?.getDecodeString(key: String): String {
    return UrlCodeUtils.decode(getString(key))
}

/**
 * Parsing goes through toSafeInt, so "12.9" gives 12 and non-numeric text gives 0.
 */
fun  Map<String, *>?.getInt(key: String): Int {
    return getString(key).toSafeInt()
}

/**
 * Only a Serializable that is also a Map is converted; anything else, including null, gives an
 * empty map.
 */
fun Serializable?.toXMap(): HashMap<String, String> {
    val hashMap: HashMap<String, String> = HashMap()
    if (this is Map<*, *>) {
        val entries = entries
        for ((key, value1) in entries) {
            val key1 = key?.toString()
            val value = value1?.toString()
            // Entries whose key or value is null or blank after toString are dropped, e.g. {"a" to
            // " ", "b" to 1} becomes {"b" to "1"}.
            if (key1.isNullOrBlank() || value.isNullOrBlank()) continue
            hashMap[key1] = value
        }
    }
    return hashMap
}

/**
 * Applies the same filtering as toXMap, but takes any map directly.
 */
fun Map<*, *>?.removeNull(): HashMap<String, String> {
    val hashMap: HashMap<String, String> = HashMap()
    if (this != null) {
        val entries = entries
        for ((key, value1) in entries) {
            val key1 = key?.toString()
            val value = value1?.toString()
            if (key1.isNullOrBlank() || value.isNullOrBlank()) continue
            hashMap[key1] = value
        }
    }
    return hashMap
}

/**
 * With a single key, returns its value as is; with several keys, returns the
 * first trimmed value that is not blank.
 */
fun Map<*, *>?.getNotNullValue(vararg keys: Any?): String {
    if (this.isNullOrEmpty()) return ""
    if (keys.isEmpty()) return ""
    if (keys.size == 1) {
        return this[keys.first()]?.toString() ?: ""
    }
    // Keys are tried in argument order, so for keys ("a", "b") with a = "  " and b = " x ", the
    // result is "x".
    keys.forEach {
        if (containsKey(it)) {
            val value = get(it)?.toString()?.trim()
            if (!value.isNullOrBlank()) {
                return value
            }
        }
    }
    return ""
}
