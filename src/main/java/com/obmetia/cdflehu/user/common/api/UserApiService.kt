/*
 * Declares the user module's Retrofit endpoints as POST calls on paths relative to the client's
 * base URL. All are suspend functions except tokenRefresh. Callers of the suspend functions get
 * the decoded body directly inside a coroutine, while tokenRefresh returns a Call that must be
 * executed or enqueued. Responses come in three shapes: BaseResponse wrappers, CommonBody, or bare
 * response classes, so callers read results differently per method. Several paths are declared
 * twice, as overloads with and without an accessToken header.
 */
package com.obmetia.cdflehu.user.common.api

import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.AddressItem
import com.obmetia.cdflehu.base.bean.AddressListReq
import com.obmetia.cdflehu.base.bean.AddressListResp
import com.obmetia.cdflehu.base.bean.AddressOperationReq
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.base.bean.ExternalCredentialsResp
import com.obmetia.cdflehu.base.bean.MemberEntity
import com.obmetia.cdflehu.base.bean.ProvinceAreaItem
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.user.common.bean.ResourceResp
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileBindReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileChangeReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyCertificationReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailReq
import com.obmetia.cdflehu.user.module.certification.bean.CompanyEmailResp
import com.obmetia.cdflehu.user.module.certification.bean.CompanyListResp
import com.obmetia.cdflehu.user.module.login.bean.DeviceLoginResp
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.login.bean.MobileFreeLoginReq
import com.obmetia.cdflehu.user.module.login.bean.MobileLoginResp
import com.obmetia.cdflehu.user.module.login.bean.UpDataUserReq
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.member.bean.MemberSyncReq
import com.obmetia.cdflehu.user.module.memberpoints.bean.CdfMemberResp
import com.obmetia.cdflehu.user.module.memberpoints.bean.MemberPointsResp
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsReq
import com.obmetia.cdflehu.user.module.memberpoints.bean.PointDetailsResp
import com.obmetia.cdflehu.user.module.password.bean.BindUserPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ChangePasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.PublicKeyResp
import com.obmetia.cdflehu.user.module.password.bean.ResetPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicReq
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicResp
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionResp
import com.obmetia.cdflehu.user.module.user.bean.OrderCategoryResp

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserApiService {

    @POST("/restfulapi/Account/resetPassword")
    suspend fun resetPassword(
        @Body req: ResetPasswordReq,
        @Header("accessToken") accessToken: String?
    ): BaseResponse<ForgetPasswordResp>

    /**
     * This shares its path and ForgetPasswordResp result with the one-argument overload below.
     * Calling it with a null token sends the same request as that overload, since the null header
     * is dropped.
     */
    @POST("/restfulapi/Account/verifyMobileCode")
    suspend fun verifyMobileCode(
        @Body req: VerifyMobileCodeReq,
        @Header("accessToken") accessToken: String?
    ): BaseResponse<ForgetPasswordResp>

    /**
     * Kotlin picks this overload by argument count. It never sends an accessToken header.
     */
    @POST("/restfulapi/Account/verifyMobileCode")
    suspend fun verifyMobileCode(
        @Body req: VerifyMobileCodeReq
    ): BaseResponse<ForgetPasswordResp>

    /**
     * The token parameter is non-null here, so this variant always sends the header. It decodes
     * the reply as ForgetPasswordResp, while the tokenless overload below reads the same path as
     * MobileCodeResp, so each caller gets a different class for one endpoint.
     */
    @POST("/restfulapi/Account/sendMobileCode")
    suspend fun sendMobileCode(
        @Body req: UserReq,
        @Header("accessToken") accessToken: String
    ): BaseResponse<ForgetPasswordResp>

    /**
     * The trailing comma after the parameter is legal Kotlin and changes nothing in the request.
     */
    @POST("/restfulapi/Account/sendMobileCode")
    suspend fun sendMobileCode(
        @Body req: UserReq,
    ): BaseResponse<MobileCodeResp>

    /**
     * This token-carrying variant of getPublicKey has the same path and PublicKeyResp type as the
     * overload below, which sends no header.
     */
    @POST("/restfulapi/Account/getPublicKey")
    suspend fun getPublicKey(
        @Body req: UserReq,
        @Header("accessToken") accessToken: String
    ): BaseResponse<PublicKeyResp>

    //获取公钥
    @POST("/restfulapi/Account/getPublicKey")
    suspend fun getPublicKey(
        @Body req: UserReq
    ): BaseResponse<PublicKeyResp>

    /**
     * Retrofit sends these three as plain request headers named CONNECT_TIMEOUT, READ_TIMEOUT and
     * WRITE_TIMEOUT. They affect timeouts only if the HTTP client reads them. In this interface
     * only memberBind carries them; every other method runs with whatever timeouts the client sets
     * by default.
     */
    @Headers(
        "CONNECT_TIMEOUT:60000",
        "READ_TIMEOUT:60000",
        "WRITE_TIMEOUT:60000",
    )
    /**
     * A successful bind returns a TokenInfoEntity inside the BaseResponse, unlike memberSync
     * below, which returns only a String.
     */
    @POST("/restfulapi/Account/memberBind")
    suspend fun memberBind(@Body req: MemberBindReq): BaseResponse<TokenInfoEntity>

    @POST("/restfulapi/Account/memberSync")
    suspend fun memberSync(@Body req: MemberSyncReq): BaseResponse<String>

    @POST("/restfulapi/Account/enterpriseList")
    suspend fun enterpriseList(): BaseResponse<CompanyListResp>

    //获取邮箱后缀列表
    @POST("/restfulapi/Account/enterpriseMailSuffixes")
    suspend fun enterpriseMailSuffixes(@Body req: CompanyEmailReq): BaseResponse<CompanyEmailResp>

    //发送验证码
    @POST("/restfulapi/Account/enterpriseMailCaptcha")
    suspend fun enterpriseMailCaptcha(@Body req: CompanyEmailReq): BaseResponse<String>

    // 提交认证认证
    @POST("/restfulapi/Account/enterpriseIdentify")
    suspend fun enterpriseIdentify(@Body req: CompanyCertificationReq): BaseResponse<String>

    //删除账号
    @POST("/restfulapi/Account/accountRemove")
    suspend fun accountRemove(@Body req: AccountRemoveReq): BaseResponse<String>

    //账户注销
    @POST("/restfulapi/Account/accountLogout")
    suspend fun accountLogout(@Header("accessToken") accessToken: String): BaseResponse<String>

    //绑定手机,当前账号还未绑定手机号
    @POST("/restfulapi/Account/mobileBind")
    suspend fun mobileBind(@Body req: MobileBindReq): BaseResponse<Any>

    //换绑手机号
    @POST("/restfulapi/Account/changeMobileBindNewMobile")
    suspend fun changeMobileBindNewMobile(@Body req: MobileChangeReq): BaseResponse<Any>

    //修改登入密码
    @POST("/restfulapi/Account/changePassword")
    suspend fun changePassword(@Body req: ChangePasswordReq): BaseResponse<Any>

    //绑定密码
    @POST("/restfulapi/Account/bindUserPassword")
    suspend fun bindUserPassword(@Body req: BindUserPasswordReq): BaseResponse<Any>

    //密码登录/restfulapi/Account/userPasswordLogin
    @POST("/restfulapi/Account/userPasswordLogin")
    suspend fun userPasswordLogin(@Body req: UserReq): BaseResponse<MobileLoginResp>

    //查询获取用户信息
    @POST("/restfulapi/Account/getAccountInfo")
    suspend fun getAccountInfo(@Body req: AccountInfoReq): BaseResponse<UserEntity>

    //保存报关信息
    @POST("/restfulapi/Account/saveClearance")
    suspend fun saveClearance(@Body req: CustomsInfo): BaseResponse<CustomsInfo>

    //免密登录/restfulapi/Account/mobileFreeLogin
    @POST("/restfulapi/Account/mobileFreeLogin")
    suspend fun mobileFreeLogin(@Body req: MobileFreeLoginReq): BaseResponse<UserEntity>

    //查询用户绑定的员工卡列表
    @POST("/restfulapi/Account/memberList")
    suspend fun memberList(): BaseResponse<List<MemberEntity>>

    //绑定员工卡
    @POST("/restfulapi/Account/prepaidCardMemberBind")
    suspend fun prepaidCardMemberBind(@Body req: MobileBindReq): BaseResponse<String>

    //切换登录账号
    @POST("/restfulapi/Account/deviceLogin")
    suspend fun getDeviceLogin(@Body req: UserReq): BaseResponse<DeviceLoginResp>

    //地址列表 /restfulapi/Account/addressBook/List
    @POST("/restfulapi/Account/addressBook/List")
    suspend fun getAddressList(@Body req: AddressListReq): BaseResponse<List<AddressItem>>

    /**
     * Unlike getAddressList above, this reads a /restapi path and returns AddressListResp itself
     * rather than a BaseResponse. Every /restapi method in this interface likewise returns its own
     * class or CommonBody, so callers cannot unwrap these results the way they unwrap
     * BaseResponse.
     */
    @POST("/restapi/user/addressBookList")
    suspend fun getAddressListNew(@Body req: AddressListReq): AddressListResp

    //拉取省市区/restfulapi/Account/provinceArea/List
    @POST("/restfulapi/Account/provinceArea/List")
    suspend fun getProvinceAreaList(): BaseResponse<List<ProvinceAreaItem>>

    //地址操作/restfulapi/Account/addressBook/operation
    @POST("/restfulapi/Account/addressBook/operation")
    suspend fun operationAddress(@Body req: AddressOperationReq): BaseResponse<String>

    //地址操作更新/restfulapi/Account/addressBook/updateAddress
    @POST("/restfulapi/Account/addressBook/updateAddress")
    suspend fun updateAddress(@Body req: AddressItem): BaseResponse<String>

    //token 刷新
    @POST("/restfulapi/Account/tokenRefresh")
    @Headers("notTokenRefresh:true")
    fun tokenRefresh(@Body req: TokenRefreshReq): Call<BaseResponse<TokenInfoEntity>>

    //token 刷新
    @POST("/restfulapi/Account/tokenRefresh")
    suspend fun tokenRefresh2(@Body req: TokenRefreshReq): BaseResponse<TokenInfoEntity>

    // 获取外部凭证信息
    @POST("/restfulapi/Account/externalCredentials")
    suspend fun getExternalCredentials(@Body req: ExternalCredentialsReq): BaseResponse<ExternalCredentialsResp>

    // 更新用户信息
    @POST("/restapi/cart/updateUser")
    suspend fun updateUser(@Body req: UpDataUserReq): CommonBody

    // 忘记密码
    @POST("/restfulapi/Account/forgetPassword")
    suspend fun forgetPassword(@Body req: UserReq): BaseResponse<ForgetPasswordResp>

    //手机号登录
    @POST("/restfulapi/Account/mobileLogin")
    suspend fun mobileLogin(@Body req: UserReq): BaseResponse<MobileLoginResp>

    //消息推送配置
    @POST("/restapi/notification/set")
    suspend fun pushSetting(@Body req: PushSettingReq): CommonBody

    //兑奖列表/restapi/user/orderLotteryList
    @POST("/restapi/user/orderLotteryList")
    suspend fun orderLotteryList(@Body req: PrizePublicReq): PrizePublicResp

    //订单品类数量
    @POST("/restapi/order/category")
    suspend fun getCategory(@Body req: CommonReqBody): OrderCategoryResp

    //会员积分详情
    @POST("/restapi/card/getPoint")
    suspend fun getPoint(@Body req: CommonReqBody): MemberPointsResp

    //会员积分明细
    @POST("/restapi/card/point/getDetail")
    suspend fun getPotionDetail(@Body req: PointDetailsReq): PointDetailsResp

    //获取商城会员信息
    @POST("/restapi/hainan/memberInfo")
    suspend fun cdfMemberInfo(@Body req: CommonReqBody): CdfMemberResp

    //版本检测/restapi/search/version
    @POST("/restapi/search/version")
    suspend fun version(@Body req: VersionReq): VersionResp

    /**
     * 获取资源位
     * @param req
     * @return
     */
    @POST("/restapi/market/resource")
    suspend fun resource(@Body req: CommonReqBody): ResourceResp

}
