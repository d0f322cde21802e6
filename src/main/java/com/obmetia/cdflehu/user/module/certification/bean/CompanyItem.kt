package com.obmetia.cdflehu.user.module.certification.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One enterprise from enterpriseList; passed to the certification screen as the "company_info" extra.
 */
@Parcelize
data class CompanyItem(
    val id: String?,
    val name: String,
    val sunriseEmployee: String?,
    val type: String?,
    val typeName: String?,
    val desireMailSUffixB: Boolean?,
    val verifyFieldList: List<VerifyFieldItem>?
) : Parcelable
