/*
 * Computes the MD5 of a UTF-8 string and renders it as lowercase hex, two characters per byte. Any
 * exception is printed and gives an empty string instead.
 */
package com.obmetia.cdflehu.base.ui.webview.utils

import java.security.MessageDigest

object MD5Utils {

    /**
     * # 获取指定字符串的MD5
     */
    fun getMD5(message: String) = try {
        MessageDigest.getInstance("MD5").digest(
            message.toByteArray(Charsets.UTF_8)
        ).bytesToHex()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /**
     * # 把字节数据转换得到的16进制字符串
     */
    private fun ByteArray.bytesToHex(): String {
        val buf = StringBuffer()
        var value: Int
        for (element in this) {
            value = element.toInt()
            // Each signed byte is shifted into 0..255, so -1 becomes 255 and prints "ff". Values
            // below 16 get a leading zero, so 10 prints "0a", and every byte stays exactly two
            // digits.
            if (value < 0) value += 256
            if (value < 16) buf.append("0")
            buf.append(Integer.toHexString(value))
        }
        return buf.toString()
    }
}
