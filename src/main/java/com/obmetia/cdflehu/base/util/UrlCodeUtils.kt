package com.obmetia.cdflehu.base.util

import java.net.URLDecoder

/**
 * URL decoding in UTF-8 ("%E4%B8%AD" becomes "中", "+" a space). Text that is not valid
 * URL-encoding comes back unchanged.
 */
object UrlCodeUtils {

    fun decode(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        return try {
            URLDecoder.decode(str, "UTF-8")
        } catch (e: Exception) {
            str
        }
    }
}
