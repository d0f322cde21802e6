/*
 * Loads a flash-sale group through the repository inside initiateRequest and spreads the response
 * over LiveData for goods, groups and the current group; formatTime turns milliseconds into a
 * countdown label.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashGoods
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.Group
import com.obmetia.cdflehu.shopguide.module.flashsale.repository.FlashSaleRepository

class FlashSaleViewModel : BaseViewModel<FlashSaleRepository>() {

    var mFlashSaleGoods: MutableLiveData<List<FlashGoods>?> = MutableLiveData()
    var curGroup: MutableLiveData<Group?> = MutableLiveData()
    /**
     * Stays 0 when serverTime is null; not LiveData, so nothing observes its changes.
     */
    var mServerTime: Long = 0
    var mGroupList: MutableLiveData<List<Group>?> = MutableLiveData()

    fun getFlashSaleList(gid: Long) {
        initiateRequest({
            mRepository.getFlashSaleList(gid).let {
                mFlashSaleGoods.value = it.goodsList
                mServerTime = it.serverTime?:0
                // A null group list is published as an empty list, so mGroupList observers get
                // non-null data.
                if (it.groups == null) {
                    mGroupList.value = mutableListOf()
                } else {
                    mGroupList.value = it.groups
                }
                // Null when groups is null or no gid equals currentGid, e.g. currentGid 3 with
                // gids 1 and 2.
                curGroup.value = it.groups?.firstOrNull { i -> it.currentGid == i.gid }
            }
        }, loadState)
    }

    fun formatTime(diff: Long): String? {
        try {
            // Any diff of 24 hours or more returns whole days only, e.g. 90,000,000 ms is 25 h,
            // giving 1天.
            val day = diff / (1000 * 60 * 60) / 24
            if (day > 0) {
                return "$day" + "天"
            }
            val hour = diff / (1000 * 60 * 60)
            // remainder after whole hours
            val rest = diff - hour * (1000 * 60 * 60)
            val min = rest / (1000 * 60)
            // E.g. 3,725,000 ms gives hour 1, rest 125,000, min 2, sec 5, so 01:02:05.
            val sec = (rest - min * (1000 * 60)) / 1000
            val hourStr: String
            val minStr: String
            val secStr: String
            if (hour < 10) hourStr = "0$hour" else hourStr = "$hour"
            if (min < 10) minStr = "0$min" else minStr = "$min"
            if (sec < 10) secStr = "0$sec" else secStr = "$sec"
            return "$hourStr:$minStr:$secStr"
        } catch (ex: java.lang.Exception) {
            return "00:00:00"
        }
    }
}
