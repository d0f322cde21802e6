/*
 * Null-tolerant string conversions that fall back to zero, false, empty or "N/A" rather than
 * throwing. It also has small helpers for HTML parsing, capitalization, regex replacement and JSON
 * output. Numeric parsing goes through BigDecimal, so decimal and exponent forms are accepted
 * before being narrowed to the target type.
 */
package com.obmetia.cdflehu.base.extension

import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern

fun String.fromHtml() =
    HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

fun String?.toSafeInt(): Int {
    // Surrounding whitespace is trimmed and the fractional part is truncated, so " 7.8 " gives 7.
    val dd = this?.trim()
    if (dd.isNullOrBlank()) return 0
    return try {
        BigDecimal(dd).toInt()
    } catch (ex: Exception) {
        0
    }
}

fun String?.halfEven() : String{
    if (this.isNullOrBlank()) return "0";
    return try {
        // Rounds to two places with banker's rounding: "2.345" gives "2.34" and "2.355" gives
        // "2.36"; unparseable text gives "0".
        BigDecimal(this).setScale(2, RoundingMode.HALF_EVEN).toString();
    }catch (e:Exception){
        "0";
    }
}

fun String?.toSafeLong(): Long {
    // Unlike toSafeInt, the text is not trimmed, so " 5" fails to parse and gives 0.
    if (this.isNullOrEmpty()) return 0
    return try {
        BigDecimal(this).toLong()
    } catch (ex: Exception) {
        0
    }
}

fun String?.toSafeDouble(): Double {
    if (this.isNullOrEmpty()) return 0.0
    return try {
        BigDecimal(this).toDouble()
    } catch (ex: Exception) {
        0.0
    }
}

fun String?.toSafeFloat(): Float {
    if (this.isNullOrEmpty()) return 0F
    return try {
        BigDecimal(this).toFloat()
    } catch (ex: Exception) {
        0F
    }
}

fun String?.toSafeBoolean(): Boolean {
    if (this.isNullOrEmpty()) return false
    return try {
        // Only "true" in any letter case or exactly "1" count as true; "yes" or "0" give false.
        equals("true", true) || this == "1"
    } catch (ex: Exception) {
        false
    }
}

/**
 * An empty string is treated like null and replaced by the placeholder's text; a null placeholder
 * gives "".
 */
fun String?.nonNull(placeholder: Any? = ""): String =
    if (this.isNullOrEmpty()) placeholder?.toString() ?: "" else this

fun String?.firstUpCase(): String {
    if (this.isNullOrEmpty()) return ""
    // The whole string is lowercased before its first character is raised, so "hELLO" becomes
    // "Hello".
    val sb = StringBuilder(this.toLowerCase())
    if ((sb.isNotEmpty()))
        sb.setCharAt(0, sb[0].uppercaseChar())
    return sb.toString()
}

/**
 * The regex is compiled on every call, and replacement follows Matcher rules, where $ and
 * backslash are special.
 */
fun String.replaceAll(regex: String, replacement: String): String =
    Pattern.compile(regex)
        .matcher(this)
        .replaceAll(replacement)

fun List<*>?.toJson(): String {
    // A null or empty list gives "" rather than "[]".
    if (this.isNullOrEmpty()) return ""
    return Gson().toJson(this)
}

fun String?.emptyToNA() : String {
    return if (this.isNullOrEmpty()) "N/A" else this
}

fun Int?.emptyToNA() : Int {
    // Null maps to -1, the numeric not-available marker used by these overloads.
    return this ?: -1
}

fun Number?.emptyToNA() : Number {
    return this ?: -1
}

fun List<String>?.emptyToNA() : List<String> {
    return if (this.isNullOrEmpty()) listOf("N/A") else this
}
