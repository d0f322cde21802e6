/*
 * Declares the Retrofit endpoints used by the shared code. Each suspend function POSTs its
 * argument as the request body to a fixed path and returns the decoded response type. Subclasses
 * of MainBaseRepository get an implementation through its lazy apiService, and they must call
 * these methods from a coroutine.
 */
package com.obmetia.cdflehu.common.api

import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.ConfigBeanResp
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.ServerUUIDResp
import com.obmetia.cdflehu.base.bean.TimeConfigBeanResp
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.module.main.bean.MobileLoginKeyResp
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import com.obmetia.cdflehu.network.api.ShareActionReq
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionResp
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface MainApiService {

    /**
     * Unlike every other path here, this one starts with /restfulapi. Its reply is wrapped in
     * BaseResponse, and that wrapper holds a nullable UserEntity.
     */
    @POST("/restfulapi/Account/getAccountInfo")
    suspend fun getAccountInfo(@Body mAccountInfoReq: AccountInfoReq): BaseResponse<UserEntity?>


    @POST("/restapi/time/serviceTimeV2")
    suspend fun getTimeConfigList(@Body mCommonReqBody: CommonReqBody?): TimeConfigBeanResp


    @POST("/restapi/user/getLoginKey")
    suspend fun getLoginKey(@Body mCommonReqBody: CommonReqBody?): MobileLoginKeyResp

    @POST("/restapi/search/version")
    suspend fun version(@Body mVersionReq: VersionReq?): VersionResp

    /**
     * These three entries go out as headers on this request only, each with the value 1000.
     */
    @Headers("CONNECT_TIMEOUT:1000", "READ_TIMEOUT:1000", "WRITE_TIMEOUT:1000")
    @POST("/restapi/search/ad")
    suspend fun getOpenAd(@Body mCommonReqBody: CommonReqBody?): OpenAdResp

    /**
     * This uses the same path and body type as getConfigList below. The only difference is these
     * extra headers, so choose between the two by whether those headers are wanted.
     */
    @Headers("CONNECT_TIMEOUT:1000", "READ_TIMEOUT:1000", "WRITE_TIMEOUT:1000")
    @POST("/restapi/config/list")
    suspend fun getSplashConfigList(@Body mCommonReqBody: CommonReqBody?): ConfigBeanResp

    @POST("/restapi/config/list")
    suspend fun getConfigList(@Body mCommonReqBody: CommonReqBody?): ConfigBeanResp


    @POST("/restapi/tool/uuid")
    suspend fun getServerUUID(@Body mCommonReqBody: CommonReqBody?): ServerUUIDResp

    @POST("/restapi/notification/set")
    suspend fun pushSetting(@Body mPushSettingReq: PushSettingReq?): CommonBody

    @POST("/restapi/user/shareAction")
    suspend fun shareAction(@Body mShareActionReq: ShareActionReq): CommonBody

}
