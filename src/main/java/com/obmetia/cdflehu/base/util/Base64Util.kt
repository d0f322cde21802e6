package com.obmetia.cdflehu.base.util

import android.util.Base64

/**
 * Base64 over android.util.Base64, taking its flags (for example Base64.NO_WRAP).
 */
object Base64Util {

    fun encodeToString(input: ByteArray, flags: Int): String = Base64.encodeToString(input, flags)

    /** A null string decodes as empty; malformed input throws IllegalArgumentException. */
    fun decode(str: String?, flags: Int): ByteArray = Base64.decode(str ?: "", flags)
}
