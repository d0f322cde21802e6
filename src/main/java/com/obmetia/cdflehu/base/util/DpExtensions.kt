package com.obmetia.cdflehu.base.util

/**
 * Function forms of the [dp] properties in KotlinExtensions.kt, as the screens call them:
 * `getDp(10)` and `10.getDp()` give whole pixels, `0.6f.getDp()` gives fractional pixels.
 */
fun getDp(value: Int): Int = value.dp

@JvmName("intGetDp")
fun Int.getDp(): Int = dp

fun Float.getDp(): Float = dp
