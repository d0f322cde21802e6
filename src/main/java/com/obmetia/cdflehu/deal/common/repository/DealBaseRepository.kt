/*
 * Gives deal repositories one shared API service, created from the global Retrofit instance on
 * first use and reused after that.
 */
package com.obmetia.cdflehu.deal.common.repository

import com.obmetia.cdflehu.deal.common.api.DealApiService
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.base.BaseRepository

open class DealBaseRepository : BaseRepository() {
    // 直接使用全局的 RetrofitFactory
    protected val dealApiService: DealApiService by lazy {
        RetrofitFactory.instance.create(DealApiService::class.java)
    }
}
