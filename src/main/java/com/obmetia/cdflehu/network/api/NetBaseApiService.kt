/*
 * Retrofit interface of POST endpoints for device binding, barcode search and share IDs.
 */
package com.obmetia.cdflehu.network.api

import com.obmetia.cdflehu.network.base.CommonBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface NetBaseApiService {

    /**
     * Returns an unsent Call; nothing is sent until execute or enqueue runs.
     */
    @POST("/restapi/notification/deviceBind")
    fun deviceBind(@Body req: DeviceBindReq): Call<CommonBody>

    @POST("/restapi/notification/deviceUnbind")
    fun deviceUnbind(@Body req: DeviceUnbindReq): Call<CommonBody>

    /**
     * Suspend calls return the parsed body directly and throw on HTTP failure.
     */
    @Headers("CONNECT_TIMEOUT:3000", "READ_TIMEOUT:3000", "WRITE_TIMEOUT:3000")
    @POST("/restapi/search/barCode")
    suspend fun searchBarCode(@Body req: SearchBarCodeReq): SearchBarCodeResp

    @Headers("CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000", "WRITE_TIMEOUT:2000")
    @POST("/restapi/tool/shareId")
    suspend fun getShareId(@Body req: ShareIdInfoReq): ShareIdResp

}
