/*
 * Gives shop-guide repositories one ShopGuideApiService per instance, created from
 * RetrofitFactory.instance on first access; Kotlin's default synchronized lazy builds it once even
 * under concurrent access.
 */
package com.obmetia.cdflehu.shopguide.common.repository

import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.base.BaseRepository
import com.obmetia.cdflehu.shopguide.common.api.ShopGuideApiService

open class ShopBaseRepository : BaseRepository() {

    /**
     * 平台ApiService
     */
    protected val homeApiService: ShopGuideApiService by lazy {
        RetrofitFactory.instance.create(ShopGuideApiService::class.java)
    }
}
