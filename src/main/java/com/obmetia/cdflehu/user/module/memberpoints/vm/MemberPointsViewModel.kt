/*
 * Drives the member points screen: each public method runs a MemberPointsRepository call inside
 * initiateRequest, along with the shared loadState, then sets the reply on a LiveData field. Point
 * details are paged, with pointDetailPage recording the last page kept.
 */
package com.obmetia.cdflehu.user.module.memberpoints.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.memberpoints.bean.MemberPointsResp
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsReq
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsResp
import com.obmetia.cdflehu.user.module.memberpoints.repository.MemberPointsRepository

class MemberPointsViewModel:BaseViewModel<MemberPointsRepository>(){
    val memberPointLiveData = MutableLiveData<MemberPointsResp>()
    val pointDetailsLiveData: MutableLiveData<PointDetailsResp> = MutableLiveData<PointDetailsResp>()
    //积分流水分页
    var pointDetailPage = 1

     /**
      * Fetches through the repository's getPoint, not cdfMemberInfo, and publishes the reply to
      * memberPointLiveData.
      */
     fun getMemberCdfInfo() {
         initiateRequest({
             memberPointLiveData.value = mRepository.getPoint()
         }, loadState)
    }

    fun getPotionDetail(isRefresh: Boolean, cardCode: String, status: String) {
        initiateRequest({
            // Refresh restarts at page 1; otherwise it asks for the page after the last one kept,
            // e.g. pointDetailPage 2 gives page 3.
            val page = if (isRefresh) {
                1
            } else {
                pointDetailPage + 1
            }
            // The new page is built into PointDetailsReq and kept only once the request
            // succeeds, before the value is posted: the observer reads it to replace or append.
            val resp = mRepository.getPotionDetail(
                PointDetailsReq(
                    cardCode, status, page
                )
            )
            pointDetailPage = page
            pointDetailsLiveData.value = resp

        }, loadState)
    }

}
