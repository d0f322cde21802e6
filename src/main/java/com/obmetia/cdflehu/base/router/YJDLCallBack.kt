/*
 * Callback that hands its implementer a network BaseResponse wrapping a UserEntity.
 */
package com.obmetia.cdflehu.base.router

import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.network.base.BaseResponse

interface YJDLCallBack {

    fun data(data: BaseResponse<UserEntity>)

}
