/*
 * Exposes account, order-count and resource data as LiveData and fills them from UserRepository
 * inside initiateRequest, which is also given loadState. getAccountInfo and getCategory share one
 * 500 ms throttle through lastActionTime; getResource is not throttled.
 */
package com.obmetia.cdflehu.user.module.user.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.common.bean.ResourceResp
import com.obmetia.cdflehu.user.module.user.bean.OrderCategoryResp
import com.obmetia.cdflehu.user.module.user.repository.UserRepository

class UserViewModel : BaseViewModel<UserRepository>() {
    var lastActionTime: Long = 0
    var userInfo = MutableLiveData<BaseResponse<UserEntity>>()
    var start = MutableLiveData<String>()
    var orderCategory = MutableLiveData<OrderCategoryResp>()
    var resourceResp = MutableLiveData<ResourceResp>()

    // true when at least 500 ms have passed since the previous action
    private fun passesThrottle(): Boolean {
        val actionTime = System.currentTimeMillis()
        // The time is recorded even when the check fails. Calls at t, t+300 and t+700 let only the
        // first through, because 300 and then 400 are each under 500.
        val result = actionTime - lastActionTime >= 500
        lastActionTime = actionTime
        return result
    }

    fun getAccountInfo() {
        if (passesThrottle().not()) return
        initiateRequest({
            // Runs before the account request, so orderCategory is set first. If it throws, the
            // account request is skipped.
            orderCategory.value = mRepository.getCategory()
            userInfo.value = mRepository.getAccountInfo(UserManager.aliPushDeviceId)
        },loadState)
    }

    fun getCategory() {
        if (passesThrottle().not()) return
        initiateRequest({
            orderCategory.value = mRepository.getCategory()
        },loadState)
    }
    fun getResource(){
        initiateRequest({
            resourceResp.value = mRepository.resource()
        },loadState)
    }
}
