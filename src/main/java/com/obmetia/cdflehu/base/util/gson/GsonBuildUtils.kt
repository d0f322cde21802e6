/*
 * Builds Gson instances with lenient adapters for Int, Long, Double, Float and Boolean, plus a
 * reader that turns a Map<String, Any> into nested HashMap, ArrayList and primitive values. The
 * number adapters turn blank or unparsable JSON into 0 or 0.0 instead of throwing. Each buildGson
 * call creates a new GsonBuildUtils and so starts from its own builder, optionally adding an
 * exclusion strategy. toJson turns values into text and uses that builder only when
 * nullAttrSupport is true.
 */
package com.obmetia.cdflehu.base.util.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.lang.reflect.Type
import java.math.BigDecimal

class GsonBuildUtils {
    companion object {
        fun buildGson(): Gson {
            return GsonBuildUtils().builder.create() ?: Gson()
        }

        fun buildGson(strategy: ExclusionStrategy): Gson {
            // setExclusionStrategies changes only this new instance's builder, so the strategy
            // does not carry over into later buildGson calls.
            return GsonBuildUtils().builder.setExclusionStrategies(strategy).create()
                ?: Gson()
        }

        /**
         * Returns an empty string for null and whenever any Exception or Error is thrown. A String
         * argument is returned unchanged rather than quoted as JSON.
         */
        fun toJson(value: Any?,nullAttrSupport:Boolean = false): String {
            try {
                if (value == null) {
                    return ""
                }
                return if (value is String) {
                  value
                } else {
                    if (nullAttrSupport){
                        // Only this branch uses the registered adapters and disabled HTML
                        // escaping; the plain Gson below uses Gson's defaults.
                        buildGson().toJson(value)
                    }else{
                        Gson().toJson(value)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }catch (e2: Error) {
                e2.printStackTrace()
            }
            return ""
        }
    }

    private class IntDefaultAdapter : JsonSerializer<Int>, JsonDeserializer<Int> {
        override fun serialize(
            src: Int?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Int {
            // Every primitive is read as text. Blank gives 0, and true in any letter case gives 1
            // through toBoolean. Whole numbers parse normally. Anything else, such as "3.5" or
            // "abc", gives 0. A null element or an object whose asString throws also ends at 0,
            // through the outer catch.
            try {
                val value = json?.asString
                if (value?.isNullOrBlank()!!){
                    return 0
                }
                if (value.toBoolean()) {
                    return 1
                }
                return try {
                    value.toInt()
                } catch (e: Exception) {
                    0
                }
            }catch (e:Exception){
            }
            return 0
        }
    }

    private class LongDefaultAdapter : JsonSerializer<Long>, JsonDeserializer<Long> {
        override fun serialize(
            src: Long?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Long {
            // Works like the Int adapter but has no boolean case: "true" and "12.5" both give 0L,
            // while "12" gives 12L.
            try {
                val value = json?.asString
                if (value?.isNullOrBlank()!!){
                    return 0L
                }
                return try {
                    value.toLong()
                } catch (e: Exception) {
                    0L
                }
            }catch (e:Exception){
            }
            return 0L
        }
    }

    private class DoubleDefaultAdapter : JsonSerializer<Double>, JsonDeserializer<Double> {
        override fun serialize(
            src: Double?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Double {
            // Blank or unparsable text gives 0.0. Numbers stored in strings, such as "2.5", parse
            // the same as bare numbers.
            try {
                val value = json?.asString
                if (value?.isNullOrBlank()!!){
                    return 0.0
                }
                return try {
                    value.toDouble()
                } catch (e: Exception) {
                    0.0
                }
            }catch (e:Exception){
            }
            return 0.0
        }
    }

    private class FloatDefaultAdapter : JsonSerializer<Float>, JsonDeserializer<Float> {
        override fun serialize(
            src: Float?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Float {
            // Works like the Double adapter: blank or unparsable text gives 0.0f.
            try {
                val value = json?.asString
                if (value?.isNullOrBlank()!!){
                    return 0.0f
                }
                return try {
                    value.toFloat()
                } catch (e: Exception) {
                    0.0f
                }
            }catch (e:Exception){
            }
            return 0.0f
        }
    }

    private class BooleanDefaultAdapter : JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
        override fun serialize(
            src: Boolean?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Boolean {
            // Only true in any letter case, or text equal to "1", gives true. A JSON number 1 also
            // counts because its asString is "1", but 1.0, "yes", "0" and null give false.
            val value = json?.asString
            return "True".equals(value, true) || "1" == value
        }
    }



    /**
     * Reads a JSON value recursively into HashMap, ArrayList, String, Long, Double, Boolean or
     * null. Because it is registered for Map<String, Any>, such maps keep whole numbers as Long
     * instead of the Double that Gson gives by default.
     */
    class MapTypeAdapter : TypeAdapter<Any>() {
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): Any? {
            val token = jsonReader.peek()
            return when (token) {
                JsonToken.BEGIN_OBJECT -> {
                    val map = HashMap<String, Any?>()
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        // Each nested value goes back through read, so objects and arrays at any
                        // depth become maps and lists.
                        map[jsonReader.nextName()] = read(jsonReader)
                    }
                    jsonReader.endObject()
                    map
                }
                JsonToken.BEGIN_ARRAY -> {
                    val list = ArrayList<Any?>()
                    jsonReader.beginArray()
                    while (jsonReader.hasNext()) {
                        list.add(read(jsonReader))
                    }
                    jsonReader.endArray()
                    list
                }
                JsonToken.STRING -> jsonReader.nextString() ?: ""
                JsonToken.NUMBER -> {
                    // Example: "42" and "42.0" both become the Long 42, and "1.5" becomes the
                    // Double 1.5. "1e20" is above Long.MAX_VALUE, so it is returned as BigDecimal
                    // text.
                    val transformToNumber = BigDecimal(jsonReader.nextString())
                    val long = transformToNumber.toLong()
                    val double = transformToNumber.toDouble()
                    if (double > Long.MAX_VALUE) {
                        transformToNumber.toString()
                    } else {
                        if (double == long.toDouble()) {
                            long
                        } else {
                            double
                        }
                    }
                }
                JsonToken.BOOLEAN -> jsonReader.nextBoolean()
                JsonToken.NULL -> {
                    jsonReader.nextNull()
                    null
                }
                else -> throw IllegalStateException()
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter?, value: Any?) {
        }
    }

    /**
     * disableHtmlEscaping keeps characters such as < and & literal in the output. Each registered
     * adapter applies only to its exact type.
     */
    var builder: GsonBuilder = GsonBuilder().disableHtmlEscaping()
        .registerTypeAdapter(object : TypeToken<Map<String, Any>>() {}.type, MapTypeAdapter())
        .registerTypeAdapter(Int::class.java, IntDefaultAdapter())
        .registerTypeAdapter(Float::class.java, FloatDefaultAdapter())
        .registerTypeAdapter(Double::class.java, DoubleDefaultAdapter())
        .registerTypeAdapter(Long::class.java, LongDefaultAdapter())
        .registerTypeAdapter(Boolean::class.java, BooleanDefaultAdapter())
}
