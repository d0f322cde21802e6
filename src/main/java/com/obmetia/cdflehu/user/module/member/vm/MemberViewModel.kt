/*
 * Runs member-related requests through the repository and publishes each result to its own
 * LiveData field for observers. Every public method wraps its work in initiateRequest with the
 * shared loadState. The two bind methods run on the IO dispatcher. After a successful bind they
 * exchange the stored refresh token through tokenRefresh, so observers receive the refreshed token
 * rather than the bind result.
 */
package com.obmetia.cdflehu.user.module.member.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.base.bean.ExternalCredentialsResp
import com.obmetia.cdflehu.base.bean.MemberEntity
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.member.bean.MemberSyncReq
import com.obmetia.cdflehu.user.module.member.repository.MemberRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会员信息
 */
class MemberViewModel : BaseViewModel<MemberRepository>() {

    /**
     * 用户绑定列表
     */
    val memberListLiveData = MutableLiveData<List<MemberEntity>?>()

    /**
     * 发送短信验证码
     */
    var mobileCodeRespLiveData = MutableLiveData<MobileCodeResp>()

    /**
     * 会员绑定及token置换
     */
    var memberBindRespLiveData = MutableLiveData<TokenInfoEntity?>()

    /**
     * 发行绑定及token置换
     */
    var memberCdfBindRespLiveData = MutableLiveData<BaseResponse<TokenInfoEntity>>()

    /**
     * 会员同步结果
     */
    var memberSyncLiveData = MutableLiveData<String>()

    /**
     * 外部凭证查询结果
     */
    var mIsRegisterBeijing = MutableLiveData<ExternalCredentialsResp>()


    /**
     * 会员绑定列表
     */
    fun getMemberList() {
        // The list LiveData is typed nullable, so observers must handle a null list as well as an
        // empty one.
        initiateRequest(block = {
            val respData = mRepository.memberList()
            memberListLiveData.value = respData
        }, loadState = loadState)
    }

    /**
     * 发送短信验证码
     */
    fun sendMobileCode(mobileCode: String) {
        // The fixed string "memberBind" goes in as the first UserReq argument, ahead of the
        // entered number.
        initiateRequest(block = {
            val mobileCodeReq = UserReq("memberBind", mobileCode)
            mobileCodeRespLiveData.value = mRepository.sendMobileCode(mobileCodeReq)
        }, loadState = loadState)
    }

    /**
     * 会员绑定
     */
    fun memberBind(req: MemberBindReq) {
        initiateRequest(block = {
            memberBindRespLiveData.value = withContext(Dispatchers.IO) {
                val memberBindRespResult = mRepository.memberBind(req = req)
                // A null bind result skips the token refresh and posts null, which observers see
                // as a failed bind.
                memberBindRespResult?.let {
                    // This requires UserManager.refreshToken to be set; if it is null, the !!
                    // throws inside the request block.
                    val refreshTokenReq = TokenRefreshReq(UserManager.refreshToken!!)
                    val refreshTokenResp = mRepository.tokenRefresh(refreshTokenReq)
                    return@withContext refreshTokenResp
                }
                return@withContext null
            }
        }, loadState = loadState)
    }

    /**
     * 发行绑定
     */
    fun memberCdfBind(req: MemberBindReq) {
        initiateRequest(block = {
            memberCdfBindRespLiveData.value = withContext(Dispatchers.IO) {
                val memberBindRespResult = mRepository.memberCdfBind(req = req)
                // A failed bind response is passed through unchanged and the token is not
                // refreshed, so observers check success themselves.
                if (!memberBindRespResult.success) {
                    return@withContext memberBindRespResult
                }
                //发行绑定成功后刷新token
                val refreshTokenReq = TokenRefreshReq(UserManager.refreshToken!!)
                val refreshTokenResp = mRepository.tokenRefresh(refreshTokenReq)
                // The successful wrapper keeps the bind call's status fields, but its data is
                // replaced by the refreshed token.
                memberBindRespResult.data = refreshTokenResp
                return@withContext memberBindRespResult
            }
        }, loadState = loadState)
    }

    /**
     * 会员同步
     */
    fun memberSync(memberType: String, mobileName: String) {
        // MemberSyncReq takes the mobile name first and the member type second, the reverse of
        // this method's parameter order.
        initiateRequest(block = {
            val memberSyncReq = MemberSyncReq(mobileName, memberType)
            memberSyncLiveData.value = mRepository.memberSync(req = memberSyncReq)
        }, loadState = loadState)
    }

    /**
     * 请求外部凭证
     */
    fun getExternalCredentials(target: String, type: String) {
        // Unlike the other calls, this passes its arguments by position and adds the string label
        // "getExternalCredentials".
        initiateRequest({
            val reapResp = mRepository.getExternalCredentials(ExternalCredentialsReq(target, type))
            mIsRegisterBeijing.value = reapResp
        }, loadState, "getExternalCredentials")
    }
}
