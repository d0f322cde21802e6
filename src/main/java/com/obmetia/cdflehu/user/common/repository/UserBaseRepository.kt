/*
 * Gives subclasses a UserApiService that is created lazily from the shared RetrofitFactory
 * instance on first access.
 */
package com.obmetia.cdflehu.user.common.repository

import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.base.BaseRepository
import com.obmetia.cdflehu.user.common.api.UserApiService

open class UserBaseRepository : BaseRepository() {
    protected val userApiServiceRepository by lazy { RetrofitFactory.instance.create(UserApiService::class.java) }
}
