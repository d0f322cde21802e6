/*
 * Holds two compiled regexes: one accepts 8–20 characters without whitespace or CJK ideographs,
 * rejecting all-digit or all-letter input; one finds emoji.
 */
package com.obmetia.cdflehu.user.module.password.pattern

import java.util.regex.Pattern

object PasswordPattern {
    /**
     * 8-20位数字或字母或英文符号组合,但不能是单纯数字
     */
    var patternPassword: Pattern = Pattern.compile("^(?![0-9]+$)(?![A-Za-z]+$)(?!([^(0-9A-Za-z)])+$)^[^\\s\\u4e00-\\u9fa5]{8,20}$")
    /**
     * emoji:emoji表情
     */
    var patternEmoji: Pattern = Pattern.compile("[\uD83E\uDD00-\uD83E\uDDFF]|[\u2600-\u27ff]")
}
