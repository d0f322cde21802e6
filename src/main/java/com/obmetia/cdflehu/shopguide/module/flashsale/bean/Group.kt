/*
 * One flash-sale time slot; FlashSaleViewModel picks the current slot by matching its gid to the
 * response's currentGid.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.bean

class Group {
    var gid : Long? = null
    var startTime:String? = null
        private set
    var endTime:String? = null
        private set
    var startTimeSeconds: Long? = null //秒杀活动开始时间
        private set
    var endTimeSeconds: Long?=null //秒杀活动结束时间
        private set
    var noticeTime: String? = null
        private set
    var title: String? = null
    var displayTime: String? = null
}
