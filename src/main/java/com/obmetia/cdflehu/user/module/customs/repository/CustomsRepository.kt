/*
 * Saves customs info through the user API and returns the response data as a CustomsInfo, or null.
 * The loadState LiveData is supplied by the creator and handed to dataConvert on every call.
 */
package com.obmetia.cdflehu.user.module.customs.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository

/**
 * 清关信息仓库
 *
 * @property loadState MutableLiveData<State>
 */
class CustomsRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    /**
     * 保存清关信息
     * @param req CustomsInfo
     */
    suspend fun saveClearance(req: CustomsInfo): CustomsInfo? {
        val response = userApiServiceRepository.saveClearance(req)
        // Passing loadState lets the owner observing it follow this request's state.
        return response.dataConvert(loadState)
    }

}
