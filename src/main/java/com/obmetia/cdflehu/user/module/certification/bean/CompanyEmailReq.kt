package com.obmetia.cdflehu.user.module.certification.bean

/**
 * Body of enterpriseMailSuffixes (name only) and enterpriseMailCaptcha (full email and name).
 */
data class CompanyEmailReq(
    val email: String? = null,
    val name: String?
)
