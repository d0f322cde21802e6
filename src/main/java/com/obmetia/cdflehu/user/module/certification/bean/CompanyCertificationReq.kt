package com.obmetia.cdflehu.user.module.certification.bean

/**
 * Body of enterpriseIdentify: the chosen enterprise and the filled fields keyed by VerifyFieldItem.key (plus email and vercode).
 */
data class CompanyCertificationReq(
    val id: String?,
    val sunriseEmployee: String?,
    val type: String?,
    val typeName: String?,
    val verifyFields: Map<String, String>
)
