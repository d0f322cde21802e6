package com.obmetia.cdflehu.user.module.certification.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One field the enterprise asks for: key names it in the request, title labels the row, value is what the user typed.
 */
@Parcelize
data class VerifyFieldItem(
    val key: String,
    val title: String?,
    var value: String?
) : Parcelable
