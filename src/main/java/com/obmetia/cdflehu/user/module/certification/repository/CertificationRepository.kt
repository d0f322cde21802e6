/*
 * Wraps four enterprise-certification calls of the user API service: company list, certification
 * submission, mail-suffix lookup and mail captcha. Each suspend method calls the matching service
 * method and passes its result through dataConvert with the shared loadState, returning a nullable
 * payload.
 */
package com.obmetia.cdflehu.user.module.certification.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.certification.bean.CompanyCertificationReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailResp
import com.obmetia.cdflehu.user.module.certification.bean.CompanyListResp

/**
 * Every method here reports through this one loadState, so all four requests share the same State
 * holder; callers must handle a null result.
 */
class CertificationRepository(private val loadState: MutableLiveData<State>) :
    UserBaseRepository() {
    /**
     *  获取公司列表
     *
     * */
    suspend fun companyList(): CompanyListResp? = userApiServiceRepository.enterpriseList().dataConvert(loadState)


    /**
     *  提交公司信息
     *
     * */
    suspend fun companyCertification(req: CompanyCertificationReq): String? =
        userApiServiceRepository.enterpriseIdentify(req).dataConvert(loadState)


    /**
     * 获取公司后缀
     *
     */
    suspend fun enterpriseMailSuffixes(req: CompanyEmailReq): CompanyEmailResp? =
        userApiServiceRepository.enterpriseMailSuffixes(req).dataConvert(loadState)

    /**
     * 获取验证码
     *
     */
    suspend fun enterpriseMailCaptcha(req: CompanyEmailReq): String? =
        userApiServiceRepository.enterpriseMailCaptcha(req).dataConvert(loadState)
}
