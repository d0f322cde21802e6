/*
 * Wraps three suspending calls on the inherited userApiServiceRepository. getAccountInfo sends the
 * device id inside an AccountInfoReq, while resource and getCategory each send an empty
 * CommonReqBody, and each returns the decoded response unchanged.
 */
package com.obmetia.cdflehu.user.module.user.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.bean.ResourceResp
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.user.bean.OrderCategoryResp

class UserRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository(){
    suspend fun getAccountInfo(deviceId: String): BaseResponse<UserEntity> {
        return userApiServiceRepository.getAccountInfo(AccountInfoReq(deviceId))
    }

    /**
     * A new request body is built for each call, so concurrent calls share no request object.
     */
    suspend fun resource(): ResourceResp {
        return userApiServiceRepository.resource(CommonReqBody())
    }
    suspend fun getCategory(): OrderCategoryResp {
        return userApiServiceRepository.getCategory(CommonReqBody())
    }
}
