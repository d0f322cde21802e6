/*
 * Response body that extends CommonBody with the gift list and the gift switch flag.
 */
package com.obmetia.cdflehu.deal.module.goods.bean

import com.obmetia.cdflehu.network.base.CommonBody

/**
 * 赠品返回数据
 */
class GiftListResp : CommonBody(){
    var giftList: List<GiftListItem>? = null
        private set
    //赠品的开关
    var isSwitch: Boolean = false
        private set
}
