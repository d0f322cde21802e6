/*
 * Exposes the certification requests to the UI through four LiveData holders, one per repository
 * call. Each public method hands a suspend block and loadState to initiateRequest; the block
 * awaits the repository and stores its nullable result in the matching holder, so observers may
 * receive null.
 */
package com.obmetia.cdflehu.user.module.certification.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.certification.bean.CompanyCertificationReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailResp
import com.obmetia.cdflehu.user.module.certification.bean.CompanyListResp
import com.obmetia.cdflehu.user.module.certification.repository.CertificationRepository

class CertificationViewModel : BaseViewModel<CertificationRepository>() {

    /**
     * These holders are var, so replacing one detaches observers registered on the old instance;
     * update value instead.
     */
    var companyListLiveData = MutableLiveData<CompanyListResp>()

    var companyCertificationLiveData = MutableLiveData<String>()

    var companyEmailLiveData = MutableLiveData<CompanyEmailResp>()

    var companyEmailCodeLiveData = MutableLiveData<String>()

    fun getCompanyList() {
        initiateRequest({
            // MutableLiveData.value may only be set on the main thread, so this assignment depends
            // on where initiateRequest runs the block.
            companyListLiveData.value = mRepository.companyList()
        }, loadState)
    }

    fun companyCertification(req: CompanyCertificationReq) {
        initiateRequest({
            companyCertificationLiveData.value = mRepository.companyCertification(req)
        }, loadState)
    }

    fun enterpriseMailSuffixes(req: CompanyEmailReq) {
        initiateRequest({
            companyEmailLiveData.value = mRepository.enterpriseMailSuffixes(req)
        }, loadState)
    }

    fun enterpriseMailCaptcha(req: CompanyEmailReq) {
        initiateRequest({
            companyEmailCodeLiveData.value = mRepository.enterpriseMailCaptcha(req)
        }, loadState)
    }
}
