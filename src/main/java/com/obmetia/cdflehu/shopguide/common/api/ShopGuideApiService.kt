/*
 * Declares the shop-guide HTTP endpoints as Retrofit suspend functions: most POST a request object
 * as the body and return a typed response. Each call suspends until the call completes and throws
 * on HTTP or network failure instead of returning an error value. Paths begin with a slash, so
 * Retrofit resolves them against the host of the client's base URL. Several endpoints share
 * request and response types, letting one request object drive related queries.
 */
package com.obmetia.cdflehu.shopguide.common.api

import com.obmetia.cdflehu.base.bean.BrandListResp
import com.obmetia.cdflehu.base.bean.CategoryListResp
import com.obmetia.cdflehu.base.bean.CategoryReq
import com.obmetia.cdflehu.base.bean.ConfigBeanResp
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.base.bean.SearchPicReq
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandCateReq
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandStoreResp
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashSaleReq
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashSaleResp
import com.obmetia.cdflehu.shopguide.module.home.bean.BannerResponse
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigResp
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListReq
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListResp
import com.obmetia.cdflehu.shopguide.module.home.bean.SearchHintResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDFSResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDetailReq
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDetailResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantListReq
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantListResp
import com.obmetia.cdflehu.shopguide.module.search.bean.MerchantResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp
import com.obmetia.cdflehu.shopguide.module.search.bean.VoiceSearchTokenResp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Instances come from Retrofit's create, which builds a proxy that turns each method call into the
 * HTTP request its annotations describe.
 */
interface ShopGuideApiService {

    /**
     * The brand, merchant, hint, homepage and config lookups take the shared CommonReqBody rather
     * than a dedicated request type.
     */
    @POST("/restapi/search/brand")
    suspend fun getBrand(@Body req: CommonReqBody): BrandListResp

    @POST("/restapi/search/category")
    suspend fun getCategory(@Body req: CategoryReq): CategoryListResp

    @POST("/restapi/search/merchant")
    suspend fun getMerchant(@Body req: CommonReqBody): MerchantResp

    @POST("/restapi/search/hint")
    suspend fun getSearchHint(@Body req: CommonReqBody): SearchHintResp

    @POST("/restapi/search/homepage/v2")
    suspend fun getConfig(@Body req: CommonReqBody): HomeConfigResp

    @POST("/restapi/config/list")
    suspend fun getConfigList(@Body req: CommonReqBody): ConfigBeanResp

    /**
     * Unlike the other endpoints, this GET sends no body, and its list arrives inside a
     * BaseResponse wrapper that must be opened before the list can be used.
     */
    @GET("/JiPqtefd9325e3466dc720a8c0ad3364c4f791e227debcd/banner/json")
    suspend fun loadBannerCo(): BaseResponse<List<BannerResponse>>

    @POST("/restapi/search/feedList")
    suspend fun getHomeGoodsList(@Body req: HomeGoodsListReq): HomeGoodsListResp

    @POST("/restapi/search/activity")
    suspend fun getSearchActivity(@Body req: CommonReqBody): SearchActivityResp

    @POST("/restapi/promotion/getFlashSaleList")
    suspend fun getFlashSaleList(@Body req: FlashSaleReq): FlashSaleResp

    /**
     * The same SearchGoodsListReq also feeds the category and brand filter calls below, so one
     * search state can fetch both the results and the two filter lists.
     */
    @POST("/restapi/search/list")
    suspend fun getSearchGoodsList(@Body req: SearchGoodsListReq?): SearchResultResp

    @POST("/restapi/search/filter/category")
    suspend fun getFilterCategory(@Body req: SearchGoodsListReq): CategoryListResp

    @POST("/restapi/search/filter/brand")
    suspend fun getFilterBrand(@Body req: SearchGoodsListReq): BrandListResp

    @POST("/restapi/merchant/brandStore")
    suspend fun getBrandStore(@Body req: CommonReqBody): BrandStoreResp

    /**
     * BrandCateReq drives both the brand's category list and its merchant list, and the category
     * result reuses CategoryListResp from the plain category search.
     */
    @POST("/restapi/search/brand/category")
    suspend fun getBrandCategory(@Body req: BrandCateReq): CategoryListResp

    @POST("/restapi/search/brand/merchant")
    suspend fun getBrandMerchant(@Body req: BrandCateReq): MerchantResp

    @POST("/restapi/search/pic")
    suspend fun getSearchPicList(@Body req: SearchPicReq): SearchResultResp

    /**
     * Both headers are fixed and apply to this request only. The GET carries an absolute URL,
     * which Retrofit uses as it is instead of joining it to the base URL.
     */
    @Headers("containsUrl:true", "notTokenRefresh:true")
    @GET("https://voice-token.example/token?sid=client-nls")
    suspend fun getVoiceSearchToken(): VoiceSearchTokenResp

    /**
     * MerchantDetailReq is shared with the detail call at the end, so the same merchant request
     * can load both.
     */
    @POST("/restapi/search/homepage/dfs")
    suspend fun getMerchantDFS(@Body req: MerchantDetailReq): MerchantDFSResp

    @POST("/restapi/merchant/list")
    suspend fun getMerchantList(@Body req: MerchantListReq): MerchantListResp

    @POST("/restapi/merchant/detail")
    suspend fun getMerchantDetail(@Body req: MerchantDetailReq): MerchantDetailResp

}
