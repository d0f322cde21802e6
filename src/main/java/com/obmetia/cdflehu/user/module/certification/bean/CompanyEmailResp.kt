package com.obmetia.cdflehu.user.module.certification.bean

/**
 * Reply of enterpriseMailSuffixes: the mail suffixes the enterprise accepts, the first being the default.
 */
data class CompanyEmailResp(
    val list: List<String>?
)
