/*
 * Exposes three suspend calls on the user API service, each passing the service reply through
 * dataConvert2 with the same loadState the owner handed in, so every call reports to one shared
 * LiveData.
 */
package com.obmetia.cdflehu.user.module.memberpoints.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsReq

class MemberPointsRepository(private val loadState: MutableLiveData<State>): UserBaseRepository(){

/**
    *  cdfMember 获取cfd会员信息
    */
    suspend fun cdfMemberInfo() = userApiServiceRepository.cdfMemberInfo(CommonReqBody()).dataConvert2(loadState)
//    *  getPoint 获取会员积分
     suspend fun getPoint() = userApiServiceRepository.getPoint(CommonReqBody()).dataConvert2(loadState)

//    *  getPotionDetail 获取积分详情
    suspend fun getPotionDetail(req: PointDetailsReq) = userApiServiceRepository.getPotionDetail(req).dataConvert2(loadState)
}
