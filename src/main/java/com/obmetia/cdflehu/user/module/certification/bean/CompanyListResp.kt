package com.obmetia.cdflehu.user.module.certification.bean

/**
 * Reply of enterpriseList: the enterprises the user may certify with.
 */
class CompanyListResp : ArrayList<CompanyItem>()
