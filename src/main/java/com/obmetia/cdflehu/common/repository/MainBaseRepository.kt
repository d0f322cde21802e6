/*
 * Gives subclass repositories one MainApiService proxy, created from RetrofitFactory on first
 * access and then reused.
 */
package com.obmetia.cdflehu.common.repository

import com.obmetia.cdflehu.common.api.MainApiService
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.base.BaseRepository

open class MainBaseRepository : BaseRepository() {

    protected val apiService by lazy {
        RetrofitFactory.instance.create(MainApiService::class.java)
    }

}
