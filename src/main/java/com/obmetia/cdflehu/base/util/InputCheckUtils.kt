/*
 * Stateless checks and masks for text typed by users: regular-expression tests for email and phone
 * formats, plus helpers that replace the middle of a phone number or user name with asterisks. The
 * checks return false for null or empty input. The masks return input of any other length
 * unchanged, and return a null input as the string "null".
 */
package com.obmetia.cdflehu.base.util

import android.text.TextUtils
import java.util.regex.Pattern

object InputCheckUtils {

    /**
     * 是否邮箱格式
     *
     * @param email
     */
    fun isEmail(email: String?): Boolean {
        if (email.isNullOrBlank()) return false

        val pattern = Pattern .compile("^[A-Za-z0-9\\._%+-]+@[A-Za-z0-9\\.-]+\\.[A-Za-z]+\$")
        return pattern.matcher(email).matches()
    }

    /**
     * 是否手机号(固定电话或者手机)
     *
     * @param phone
     * @return
     */
    fun isPhoneNum(phone: String?): Boolean {
        if (TextUtils.isEmpty(phone)) {
            return false
        }
        // Accepts exactly 8 or exactly 11 digits, with no spaces, plus sign or dashes.
        return Pattern.compile("^(\\d{8}|\\d{11})\$").matcher(phone)
            .matches()
    }

    /**
     * 判断是否11位手机号
     *
     * @param phone
     * @return
     */
    fun isPhoneNum11(phone: String?): Boolean {
        return if (TextUtils.isEmpty(phone)) {
            // Only 11 plain digits pass; the length and the digits are checked, not any prefix.
            false
        } else Pattern.compile("^(\\d{11})\$").matcher(phone).matches()
    }

    /**
     * 手机号码隐藏中间4位
     *
     * @param phone
     * @return
     */
    fun hidePhone(phone: String?): String {
        var phone = phone
        if (!TextUtils.isEmpty(phone)) {
            if (phone != null && phone.length == 11) {
                // Keeps 3 leading and 4 trailing characters, so 13812345678 becomes 138****5678.
                phone = phone.substring(0, 3) + "****" + phone.substring(7, 11)
            }
            if (phone != null && phone.length == 8) {
                // Keeps 2 leading and 2 trailing characters, so 12345678 becomes 12****78; the
                // masked 11-character result above stays 11 long, so this branch never applies to
                // it.
                phone = phone.substring(0, 2) + "****" + phone.substring(6, 8)
            }
        }
        return phone.toString()
    }

    /**
     * 用户名保留前3位和后4位，中间用*隐藏
     *
     * @param name
     * @return
     */
    fun hideUserName(name: String?): String {
        var name = name
        // Names of 7 characters or fewer come back unchanged, since keeping 3 in front and 4 at
        // the end leaves nothing to hide.
        if (name.isNullOrBlank().not() && name != null && name.length > 7) {
            val middle = name.substring(3, name.length - 4)
            var middleStar = ""
            for (i in 0 until middle.length) {
                middleStar += "*"
            }
            // One star per hidden character keeps the length, so abcdefghij becomes abc***ghij.
            name = name.substring(0, 3) + middleStar + name.substring(name.length - 4, name.length)
        }
        return name.toString()
    }

}
