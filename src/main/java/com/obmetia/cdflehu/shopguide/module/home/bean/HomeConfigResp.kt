/*
 * Extends CommonBody with the home page configuration sections and the server time.
 */
package com.obmetia.cdflehu.shopguide.module.home.bean

import com.obmetia.cdflehu.base.bean.ActivityBannerInfo
import com.obmetia.cdflehu.network.base.CommonBody

/**
 * Every setter is private, so outside code can read these sections but not reassign them.
 */
class HomeConfigResp : CommonBody() {
    var activity: ActivityBannerInfo? = null
        private set
    var bannerList: List<HomeConfigItem>? = null
        private set
    var brand: BrandInfo? = null
        private set
    var bulletinBoard: BulletinBoardInfo? = null
        private set
    var category: CategoryInfo? = null
        private set
    var feedList: FeedListTitleInfo? = null
        private set
    var flashSale: FlashSaleInfo? = null
        private set
    var navTabBar: List<NavTabBarItem>? = null
        private set
    var platformInfo: HomeConfigItem? = null
        private set
    /**
     * Server time is given both as a string and as a seconds count, as with flash sale times.
     */
    var serverTime: String? = null
        private set
    var serverTimeSeconds: Long? = null
        private set
}
