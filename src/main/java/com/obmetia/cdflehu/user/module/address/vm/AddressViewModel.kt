/*
 * Loads and changes delivery addresses through AddressRepository, wrapping each repository call in
 * initiateRequest with the shared loadState and posting each result to its own LiveData field for
 * observers.
 */
package com.obmetia.cdflehu.user.module.address.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.ProvinceAreaItem
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.address.repository.AddressRepository

class AddressViewModel : BaseViewModel<AddressRepository>() {

    /**
     * Becomes true after a fetch returns a null or empty address list, and false otherwise.
     */
    var isNeedForceDefault = MutableLiveData(false)

    var isFromOrderJumped = MutableLiveData(false)

    var addressList = MutableLiveData<List<AddressItem>>()

    var updateResult = MutableLiveData<String>()

    var provinceAreaList = MutableLiveData<List<ProvinceAreaItem>>()

    var operationResult = MutableLiveData<String>()

    /**
     * 获取收货地址列表
     */
     fun getAddressList(merchantIds: List<String>, isUseNewRequest: Boolean = true) {
        initiateRequest({
            // The new request unwraps the response's data field, while the old one returns the
            // list directly; a null repository gives null.
            val result = if(isUseNewRequest) mRepository?.getAddressListNew(merchantIds)?.data else mRepository?.getAddressList(merchantIds)
            // Set before addressList, so the flag is already current when the list arrives; an
            // empty list and null both give true.
            isNeedForceDefault.value = result.isNullOrEmpty()
            addressList.value = result
        }, loadState)
    }

    //保存地址
    fun updateAddress(item: AddressItem) {
        initiateRequest({
            updateResult.value = mRepository?.updateAddress(item)
        }, loadState)
    }

    //获取省市区列表数据
    fun getProvinceAreaList_2() {
        initiateRequest(
            block = {
                provinceAreaList.value = mRepository?.getProvinceAreaList()
            },
            loadState = loadState
        )
    }

    //按操作类型操作地址
    fun operationAddress(aid: String, operateType: String) {
        // operateType is passed through unchanged, and the repository's reply is posted to
        // operationResult.
        initiateRequest(
            block = {
                operationResult.value = mRepository?.operationAddress(aid, operateType)
            },
            loadState = loadState
        )
    }
}
