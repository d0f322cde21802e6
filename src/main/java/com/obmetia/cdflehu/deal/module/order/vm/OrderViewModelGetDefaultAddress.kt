/*
 * Loads addresses for the given merchants from one of two repository endpoints, publishes the
 * list, then chooses the current address from it.
 */
package com.obmetia.cdflehu.deal.module.order.vm

internal suspend fun OrderViewModel.getDefaultAddressRequest(
    isUseNewRequest: Boolean,
    merchantIds: List<String>
) {
    val addressList = if (!isUseNewRequest) {
        // The new endpoint wraps the list in a response whose data field holds it; a null
        // repository gives null.
        mRepository?.getAddressList(merchantIds)
    } else {
        mRepository?.getAddressListNew(merchantIds)?.data
    }
    this.addressList?.value = addressList
    // A null list leaves the current address unchanged, while an empty list clears it.
    addressList?.let {
        if (addressList.isEmpty()) {
            mCurrAddress?.value = null
        } else {
            // Prefer the address marked as default, otherwise fall back to the first one
            val defaultAddress = it.find { it.isDefault == true }
            val firstAddress = it.first()
            if (defaultAddress != null) {
                mCurrAddress?.value = defaultAddress
            } else {
                // Only this fallback branch also records the chosen address in the purchase
                // address map.
                firstAddress?.let {
                    mCurrAddress?.value = firstAddress
                    updatePurchaseAddressMap(firstAddress)
                }
            }
        }
    }
}
