/*
 * Adds a hasAccount flag; inherited CustomsInfo fields start null and are excluded from equals.
 */
package com.obmetia.cdflehu.base.bean

data class ExternalCredentialsResp(
    val hasAccount: Boolean?
) : CustomsInfo()
