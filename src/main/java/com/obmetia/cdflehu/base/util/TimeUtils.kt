/*
 * Holds date pattern constants and extension functions that compare calendar days and format and
 * parse dates with SimpleDateFormat. It also turns second counts into clock-style text.
 * Formatting, parsing and day comparison use the device's default time zone, so results depend on
 * it.
 */
package com.obmetia.cdflehu.base.util

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 完整格式 1970-01-01 00:00:00
 */
const val FORMAT_TIME_1 = "yyyy-MM-dd HH:mm:ss"
/* 月日  时分    12-13 12:56*/
const val FORMAT_TIME_2 = "MM-dd HH:mm"
const val FORMAT_TIME_5 = "yyyy-MM-dd"

//单纯时分00:00
const val FORMAT_TIME_4 = "HH:mm"
const val FORMAT_TIME_7 = "HH:mm:ss"
const val FORMAT_TIME_3 = "yyyy-MM-dd HH:mm"

//分秒
const val FORMAT_TIME_8 = "mm:ss"

//时分
const val FORMAT_TIME_6 = "HH小时mm分钟"

//日期xxxx.xx.xx
const val FORMAT_TIME_9 = "yyyy.MM.dd"

//日期加分钟秒
const val FORMAT_TIME_10 = "yyyy.MM.dd mm:ss"

fun Long.isSameDay(time2: Long): Boolean {
    // Both values are epoch milliseconds.
    val date1 = Date(this)
    val date2 = Date(time2)
    return date1.isSameDay(date2)
}

/**
 * 两个时间是否是同一天
 */
fun Date.isSameDay(date2: Date): Boolean {
    // One Calendar is reused for both dates; fields are read before setTime is called again.
    val c1 = Calendar.getInstance()
    c1.setTime(this)
    val year1 = c1.get(Calendar.YEAR)
    val day1 = c1.get(Calendar.DAY_OF_YEAR)
    c1.setTime(date2)
    val year2 = c1.get(Calendar.YEAR)
    val day2 = c1.get(Calendar.DAY_OF_YEAR)
    return year1 == year2 && day1 == day2
}

/**
 * 时间戳转string
 */
@SuppressLint("SimpleDateFormat")
fun Long.formatTime(formatString: String): String {
    val date = Date(this)
    // A new formatter is built on each call.
    val format = SimpleDateFormat(formatString)
    return format.format(date)
}

fun String.timeToDate(format: String): Date {
    // If parsing throws ParseException, the current time is returned instead.
    var date = Date()
    try {
        val sdf = SimpleDateFormat(format)
        date = sdf.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date
}

/**
 * 秒转时分秒
 * t = 1秒 格式化后：00:00:01
 * t = 72秒 格式化后：00:01:12
 * t = 5048秒 格式化后：01:24:08
 * t = 90035秒 格式化后： 1天01:00:35
 *
 * @return 时分秒
 */
fun Long.toTime(): String {
    var resultTime: String
    val hour: Int
    val minute: Int
    val seconds: Int
    if (this < 60) {
        // 小于1分钟，看做0时0分N秒
        seconds = (this % 60).toInt()
        resultTime = String.format("00:00:%02d", seconds)
    } else if (this < 60 * 60) {
        // 大于1分钟小于1小时，看做0时M分N秒
        minute = (this / 60).toInt()
        seconds = (this % 60).toInt()
        resultTime = String.format("00:%02d:%02d", minute, seconds)
    } else if (this < 60 * 60 * 24) {
        // 大于1小时小于1日，看做H时M分N秒
        hour = (this / 3600).toInt()
        minute = (this % 3600 / 60).toInt()
        seconds = (this % 60).toInt()
        resultTime = String.format("%02d:%02d:%02d", hour, minute, seconds)
    } else {
        // 大于1日，看做D日H时M分N秒
        val days = (this / (24 * 3600))
        hour = (this % (24 * 3600) / 3600).toInt()
        minute = (this % 3600 / 60).toInt()
        seconds = (this % 60).toInt()
        resultTime = String.format("%2d天%02d:%02d:%02d", days, hour, minute, seconds)
    }
    return resultTime
}

/**
 * Same as toTime below one day; from one day up it shows only days, so 90035 gives " 1天".
 */
fun Long.toTime2(): String {
    var resultTime: String
    val hour: Int
    val minute: Int
    val seconds: Int
    if (this < 60) {
        // 小于1分钟，看做0时0分N秒
        seconds = (this % 60).toInt()
        resultTime = String.format("00:00:%02d", seconds)
    } else if (this < 60 * 60) {
        // 大于1分钟小于1小时，看做0时M分N秒
        minute = (this / 60).toInt()
        seconds = (this % 60).toInt()
        resultTime = String.format("00:%02d:%02d", minute, seconds)
    } else if (this < 60 * 60 * 24) {
        // 大于1小时小于1日，看做H时M分N秒
        hour = (this / 3600).toInt()
        minute = (this % 3600 / 60).toInt()
        seconds = (this % 60).toInt()
        resultTime = String.format("%02d:%02d:%02d", hour, minute, seconds)
    } else {
        // 大于1日，只显示天数
        val days = (this / (24 * 3600))
        resultTime = String.format("%2d天", days)
    }
    return resultTime
}

/**
 * Seconds are truncated, so 3599 gives "00时59分". Any value under 60 shows the fixed "00时01分".
 */
fun Long.toDayTime(): String {
    var resultTime: String
    val hour: Int
    val minute: Int
    if (this < 60) {
        resultTime = "00时01分"
    } else if (this < 60 * 60) {
        // 大于1分钟小于1小时，看做0时M分
        minute = (this / 60).toInt()
        resultTime = String.format("00时%02d分", minute)
    } else if (this < 60 * 60 * 24) {
        // 大于1小时小于1日，看做H时M分
        hour = (this / 3600).toInt()
        minute = (this % 3600 / 60).toInt()
        resultTime = String.format("%02d时%02d分", hour, minute)
    } else {
        // Minutes are dropped here: 90035 gives "01天01时".
        val days = (this / (24 * 3600))
        hour = (this % (24 * 3600) / 3600).toInt()
        resultTime = String.format("%02d天%02d时", days, hour)
    }
    return resultTime
}
