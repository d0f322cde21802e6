/*
 * Fetches and changes a user's addresses and the province/area list through the inherited
 * userApiServiceRepository. Each response is passed through dataConvert or dataConvert2. The
 * caller supplies one loadState LiveData, which every conversion receives, so all requests report
 * to the same state holder. Every method suspends and must run inside a coroutine.
 */
package com.obmetia.cdflehu.user.module.address.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.AddressListReq
import com.obmetia.cdflehu.base.bean.AddressListResp
import com.obmetia.cdflehu.base.bean.AddressOperationReq
import com.obmetia.cdflehu.base.bean.ProvinceAreaItem
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository

class AddressRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository(){
    
    suspend fun getAddressList(merchantIds: List<String>) : List<AddressItem>?{
        return userApiServiceRepository.getAddressList(AddressListReq(merchantIds)).dataConvert(loadState)
    }

    /**
     * Unlike getAddressList, this converts with dataConvert2 and returns a non-null
     * AddressListResp rather than a nullable item list.
     */
    suspend fun getAddressListNew(merchantIds: List<String>) : AddressListResp{
        return userApiServiceRepository.getAddressListNew(AddressListReq(merchantIds)).dataConvert2(loadState)
    }

    suspend fun updateAddress(item: AddressItem) : String?{
        // The extra string argument labels this call in the conversion, and operationAddress
        // passes its own label the same way.
        return userApiServiceRepository.updateAddress(item).dataConvert(loadState, "updateAddress")
    }

    suspend fun getProvinceAreaList() : List<ProvinceAreaItem>?{
        return userApiServiceRepository.getProvinceAreaList().dataConvert(loadState)
    }

    /**
     * aid and operateType are sent together as one AddressOperationReq body.
     */
    suspend fun operationAddress(aid: String, operateType: String) : String?{
        return userApiServiceRepository.operationAddress(AddressOperationReq(aid, operateType)).dataConvert(loadState, "operationAddress")
    }
}
