package com.obmetia.cdflehu.user.module.memberpoints.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsReq

/**
 * Every request reports its progress through the same loadState that the owner passes in.
 */
class MemberPointsRepository(private val loadState: MutableLiveData<State>): UserBaseRepository(){

/**
    *  cdfMember 获取cfd会员信息
    */
    suspend fun cdfMemberInfo() = dataConvert2(userApiServiceRepository.cdfMemberInfo(CommonReqBody()),loadState)
//    *  getPoint 获取会员积分
     suspend fun getPoint() = dataConvert2(userApiServiceRepository.getPoint(CommonReqBody()),loadState)

//    *  getPotionDetail 获取积分详情
    suspend fun getPotionDetail(req: PointDetailsReq) = dataConvert2(userApiServiceRepository.getPotionDetail(req), loadState)
}
