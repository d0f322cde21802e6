package com.obmetia.cdflehu.base.util

/**
 * Masking of personal data for display; the phone mask is the one in InputCheckUtils.hidePhone.
 */
object HideDataUtils {

    fun hindIphone2(phone: String?): String = InputCheckUtils.hidePhone(phone)
}
