/*
 * Keeps the signed-in user and the device identifiers for the app. The current UserEntity lives in
 * memory and is mirrored as Gson JSON in the default MMKV store. Device-level values (client
 * token, serial number, OAID, channel, version, push device id, user agent) are read from or
 * written to MMKV on each access. init should run first at startup: it gets an OAID when no serial
 * number is stored, requests a client token, caches version and channel, and restores the saved
 * user. Login state comes from the user's access token, and clear logs out by unbinding push,
 * blanking stored identity and fetching a new client token.
 */
package com.obmetia.cdflehu.base.common

import android.app.Application
import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.obmetia.cdflehu.base.bean.CompanyTagEntity
import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.base.bean.MemberEntity
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.bean.UserAgentEntity
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.router.IUserManagerService
import com.obmetia.cdflehu.base.router.UserMangerCallBack
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.deviceId
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.api.DeviceBindReq
import com.obmetia.cdflehu.network.api.DeviceUnbindReq
import com.obmetia.cdflehu.network.api.NetBaseApiService
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.utils.CommonUtils
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.vasdolly.helper.ChannelReaderUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object UserManager {
    /**
     * Keys into the default MMKV store; this one and OAID are public, while the rest are private
     * to this object.
     */
    const val SERIAL_NO = "id_serialNo"

    /**
     * oaid access_key
     */
    const val OAID = "id_oaid"
    private const val CLIENT_TOKEN = "clientToken"
    private const val USER_AGENT = "user_agent"
    private const val DEVICE_USER_ID = "device_user_id"
    private const val USER_TAG = "user_tag"
    private const val ACCESS_TOKEN = "accessToken"
    private const val REFRESH_TOKEN = "refreshToken"
    private const val ALI_PUSH_DEVICE_ID = "ali_push_device_id"
    private const val APP_CHANNEL = "app_channel"
    private const val APP_VERSION_NAME = "App_version_name"
    /**
     * This key holds the whole UserEntity as Gson JSON; an empty string means no user is saved.
     */
    private const val USER_INFO = "USER_INFO"


    /**
     * Startup entry point; every later getter assumes it has run, since channel and the restored
     * user are set only here.
     */
    fun init(context: Application) {
        val mmkvWithID: MMKV? = SpUtils.getDefaultMMKV()
        // With no stored serial number, the OAID lookup runs asynchronously, and the token request
        // waits until it succeeds or fails so that deviceId() runs first; otherwise the token is
        // requested at once.
        if (serialNo.isNullOrEmpty()) {
            DeviceID.getOAID(
                context, object : IGetter {
                    override fun onOAIDGetComplete(result: String?) {
                        // A null OAID is not stored, but the token request still goes ahead.
                        if (result != null) {
                            putOaid(result)
                        }
                        context.deviceId()
                        upClientToken()
                    }

                    override fun onOAIDGetError(error: Exception) {
                        context.deviceId()
                        upClientToken()
                    }
                })
        } else {
            upClientToken()
        }

        val version = context.packageManager.getPackageInfo(context.packageName, 16384).versionName
        putAppVersionName(version)
        // The channel is read from the installed package only once and cached in MMKV; if the
        // package has none, a fixed default name is cached instead, so later launches reuse it.
        var channel = mmkvWithID?.decodeString(APP_CHANNEL)
        if (channel.isNullOrEmpty()) {
            channel = ChannelReaderUtil.getChannel(context) ?: "examplestore"
            mmkvWithID?.encode(APP_CHANNEL, channel)
        }
        this.channel = channel

        // Restoring must happen before the isLogin check below, which reads the restored user's
        // access token.
        val userStr: String? = mmkvWithID?.decodeString(USER_INFO, "")
        if (!userStr.isNullOrEmpty()) {
            user = Gson().fromJson(userStr, UserEntity::class.java)
        }

        if (isLogin) {
            SensorsManager.login(userId)
        }
    }

    /**
     * Replaced only inside this object; it starts as an empty entity, so isLogin is false until a
     * saved or fetched token arrives.
     */
    var user: UserEntity = UserEntity()
        private set

    val isLogin: Boolean
        get() = !user.tokenInfo?.accessToken.isNullOrEmpty()

    /**
     * Falls back to the stored client token when the user's access token is null or empty, so
     * requests still carry a token before login.
     */
    val accessToken: String?
        get() {
            return user.tokenInfo?.accessToken.let { if (it.isNullOrEmpty()) clientToken  else it }
        }


    val clientToken: String?
        get() {
            val mmkvWithID = SpUtils.getDefaultMMKV()
            return mmkvWithID?.decodeString(CLIENT_TOKEN)
        }

    val refreshToken: String?
        get() {
            return user.tokenInfo?.refreshToken
        }

    /**
     * Time of the last clear that actually ran; it is updated only when a clear goes ahead.
     */
    var clearTime: Long = 0L
    /**
     * Calls within 2000 ms of the last run are dropped: after a run at 10000, a call at 11500
     * returns (1500 < 2000), while one at 12500 runs.
     */
    fun clear(userMangerCallBack: UserMangerCallBack? = null) {
        val iTime = System.currentTimeMillis()
        if ((iTime - clearTime) < 2000) {
            return
        } else {
            clearTime = iTime
        }
        // 退出登录后解绑别名
        unbindAccount()
        // Unbinding runs before the reset because its request reads cacheUserId from the
        // still-saved USER_INFO; the stored identity and client token are then blanked.
        user = UserEntity()
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(USER_INFO, "")
        mmkvWithID?.encode(CLIENT_TOKEN, "")
        mmkvWithID?.encode(DEVICE_USER_ID, "")
        mmkvWithID?.encode(USER_TAG, "")
        mmkvWithID?.encode(USER_AGENT, "")

        // CLIENT_TOKEN is now empty, so upClientToken always requests a new one and passes the
        // callback on.
        upClientToken(userMangerCallBack)
    }

    /**
     * A null argument is ignored; otherwise the token replaces the user's current one and is
     * saved.
     */
    fun upToken(tokenInfo: TokenInfoEntity?) {
        if (tokenInfo == null) return
        user.tokenInfo = tokenInfo

        upUserData()
    }

    /**
     * If the user has no tokenInfo, the token is dropped, yet the user is still saved.
     */
    fun setAccessToken(accessToken: String?) {
        if (accessToken == null) return
        user.tokenInfo?.accessToken = accessToken
        upUserData()
    }

    fun upMemberList(memberList: List<MemberEntity>) {
        user.memberList = memberList
        upUserData()
    }

    /**
     * Fetches only when no client token is stored, through the service provided at the given
     * route; if no service is provided, nothing happens and the callback is never called.
     */
    private fun upClientToken(userMangerCallBack: UserMangerCallBack? = null) {
        if (clientToken.isNullOrEmpty()) {
            val service: IUserManagerService? = CommonUtils.provide("/base/userCallBack")
            service?.getClientToken(userMangerCallBack)
        }
    }

    /**
     * serverId is kept as DEVICE_USER_ID for sensorsUserId, and a null agent is kept as an empty
     * string, which getUserAgentEntity turns into a default entity.
     */
    fun putClientToken(accessToken: String, userAgent: UserAgentEntity?, serverId: String?) {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(CLIENT_TOKEN, accessToken)
        mmkvWithID?.encode(DEVICE_USER_ID, serverId)
        mmkvWithID?.encode(USER_AGENT, if (userAgent != null) Gson().toJson(userAgent) else "")
    }

    fun putSerialNo(serialNo: String) {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(SERIAL_NO, serialNo)
    }

    val serialNo: String?
        get() {
            val mmkvWithID = SpUtils.getDefaultMMKV()
            return mmkvWithID?.decodeString(SERIAL_NO)
        }

    val oaid: String?
        get() {
            val mmkvWithID = SpUtils.getDefaultMMKV()
            return mmkvWithID?.decodeString(OAID)
        }

    fun putOaid(oaid: String) {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(OAID, oaid)
    }


    val userId: String?
        get() {
            return user.userId
        }

    /**
     * Re-reads USER_INFO and replaces the in-memory user with it when present; with nothing
     * stored, the current user stays and its id is returned.
     */
    val cacheUserId: String?
        get() {
            val mmkvWithID: MMKV? = SpUtils.getDefaultMMKV()
            val userStr: String? = mmkvWithID?.decodeString(USER_INFO, "")
            if (!userStr.isNullOrEmpty()) {
                user = Gson().fromJson(userStr, UserEntity::class.java)
            }
            return user.userId
        }

    /**
     * Uses the logged-in user id if set, else the server id stored by putClientToken.
     */
    val sensorsUserId: String?
        get() {
            val userId = user.userId
            if (userId.isNullOrEmpty()) {
                return SpUtils.getDefaultMMKV()?.decodeString(DEVICE_USER_ID)
            }
            return userId
        }


    val prepaidMobile: String?
        get() {
            return user.prepaidMobile
        }

    fun putPrepaidMobile(prepaidMobile: String) {
        user.prepaidMobile = prepaidMobile
        upUserData()
    }


    val leHuId: String?
        get() {
            return user.lehuId
        }

    private var channel: String? = null

    /**
     * Uses the channel cached by init; before init it reads the package on every call and caches
     * nothing.
     */
    val appChannel: String
        get() {
            return channel ?: (ChannelReaderUtil.getChannel(BaseAppUtils.getApp()) ?: "examplestore")
        }




    // 保存推送设备 ID，已登录时重新绑定账号
    fun putAliPushDeviceId(deviceId: String?) {
        // Null or empty ids are ignored and leave the stored id as it was; a logged-in user is
        // rebound so the push alias follows the new id.
        deviceId?.let {
            if (it.isNotEmpty()) {
                val mmkvWithID = SpUtils.getDefaultMMKV()
                mmkvWithID?.encode(ALI_PUSH_DEVICE_ID, deviceId)
                if (isLogin) {
                    bindAccount(userId)
                }
            }
        }
    }

    /**
     * Returns an empty string when no push id has been stored.
     */
    val aliPushDeviceId: String
        get() {
            val mmkvWithID = SpUtils.getDefaultMMKV()
            return mmkvWithID?.decodeString(ALI_PUSH_DEVICE_ID) ?: ""
        }

    /**
     * Null when the user has no notification switch info.
     */
    fun getIsDeviceBind(): Boolean? {
        return user.notificationSwitchInfo?.isBind
    }

    /**
     * Returns false when there is no switch info at all, but null when the list is missing or has
     * no entry of this type.
     */
    fun getSystemSwitchStatus(): Boolean? {
        val switchInfo = user.notificationSwitchInfo ?: return false
        return switchInfo.switches?.find { it.type == "system" }?.on
    }

    public fun getNotificationSwitchStatus(type: String): Boolean? {
        val switchInfo = user.notificationSwitchInfo ?: return false
        return switchInfo.switches?.find { it.type == type }?.on
    }

    /**
     * Changes only the in-memory switch and does nothing if no entry matches; the change reaches
     * MMKV only when a later call saves the user.
     */
    fun setNotificationSwitchStatus(type: String, status: Boolean) {
        user.notificationSwitchInfo?.switches?.find { it.type == type }?.on = status
    }

    fun putAppVersionName(version: String) {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(APP_VERSION_NAME, version)
    }

    /**
     * Prefers the cached value; if it is empty, the version is read from the package and cached
     * for next time.
     */
    fun getAppVersionName(): String? {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        var version = mmkvWithID?.decodeString(APP_VERSION_NAME)
        if (version.isNullOrEmpty()) {
            version = BaseAppUtils.getApp().packageManager.getPackageInfo(BaseAppUtils.getApp().getPackageName(), 16384).versionName
            version?.let { putAppVersionName(it) }
        }
        return version
    }

    fun getAppName(): String {
        return "示例应用"
    }

    val userName: String?
        get() {
            return user.userName
        }

    /**
     * Writes the JSON directly, to the same effect as upUserData.
     */
    fun putUserName(name: String) {
        user.userName = name
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(USER_INFO, Gson().toJson(user))
    }

    val mobile: String?
        get() {
            return user.mobile
        }

    fun putMobile(mobile: String) {
        user.mobile = mobile
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(USER_INFO, Gson().toJson(user))
    }


    val isBindUserPassword: Boolean?
        get() {
            return user.isBindUserPassword
        }

    val isBindPhone: Boolean?
        get() {
            return user.isBindPhone
        }

    fun setIsBindPhone(isBindPhone: Boolean) {
        user.isBindPhone = isBindPhone
        upUserData()
    }

    fun setIsBindUserPassword(isBindUserPassword: Boolean) {
        user.isBindUserPassword = isBindUserPassword
        upUserData()
    }


    /**
     * The return inside forEach leaves the getter, so the first entry with a matching memberType
     * wins; a match with a null code and no match both give an empty string.
     */
    val memberCode: String
        get() {
            val code = ""
            user.memberList?.forEach {
                if (it.memberType == "日上会员") {
                    return it.memberCode ?: code
                }
            }
            return code
        }

    val cdfMemberCode: String
        get() {
            val code = ""
            user.memberList?.forEach {
                if (it.memberType == "中免大会员") {
                    return it.memberCode ?: code
                }
            }
            return code
        }

    /**
     * Unlike the two getters above, this one yields null when there is no matching entry.
     */
    val customsCode: String?
        get() {
            user.memberList?.forEach {
                if (it.memberType == "北京跨境用户") {
                    return it.memberCode
                }
            }
            return null
        }

    val tagList: List<CompanyTagEntity>?
        get() {
            return user.tagList
        }

    fun setEnterpriseNames(Strings: List<String>) {
        user.enterpriseNames = Strings
        upUserData()
    }

    val enterpriseNames: List<String>?
        get() {
            return user.enterpriseNames
        }

    /**
     * An incoming user without tokenInfo keeps the current token. The new user always replaces the
     * old one, but it is saved only when the comparison finds a change: same id, name and tokens
     * with a null memberList still count as changed and get saved.
     */
    fun upData(userEntity: UserEntity?) {
        if (userEntity == null) return
        if (userEntity.tokenInfo == null) {
            userEntity.tokenInfo = user.tokenInfo
        }
        val nothingChanged = isNothingChanged(user, userEntity)
        user = userEntity
        if (nothingChanged) {
            return
        }
        upUserData()
    }

    fun upCustomsInfo(customsInfo: CustomsInfo) {
        user.clearance = customsInfo
        upUserData()
    }

    val customsInfo: CustomsInfo?
        get() = user.clearance

    fun putUserAgentEntity(userAgentEntity: UserAgentEntity?) {
        if (userAgentEntity == null) return
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(USER_AGENT, Gson().toJson(userAgentEntity))
    }

    fun getUserAgentEntity(): UserAgentEntity {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        val info = mmkvWithID?.decodeString(USER_AGENT)
        return if (info.isNullOrEmpty() || info == "null")
        UserAgentEntity()
        else
            Gson().fromJson(info, UserAgentEntity::class.java)
    }

    /**
     * Two nulls are equal and one null is a difference. For two users every listed field must
     * match, and each of the four collections must be non-null on the current side, so a null
     * there always means changed.
     */
    private fun isNothingChanged(userCur: UserEntity?, userNew: UserEntity?): Boolean {
        return if (userCur == null && userNew == null) {
            true
        } else {
            if (userCur != null && userNew != null) {
                userCur.userId == userNew.userId
                        && userCur.userName == userNew.userName
                        && userCur.tokenInfo?.accessToken == userNew.tokenInfo?.accessToken
                        && userCur.tokenInfo?.refreshToken == userNew.tokenInfo?.refreshToken
                        && userCur.mobile == userNew.mobile
                        && userCur.userId == userNew.userId
                        && userCur.isBindPhone == userNew.isBindPhone
                        && userCur.isBindUserPassword == userNew.isBindUserPassword
                        && userCur.hasModifyName == userNew.hasModifyName
                        && userCur.lehuId == userNew.lehuId
                        && userCur.memberList != null && userCur.memberList == userNew.memberList
                        && userCur.tagList != null && userCur.tagList == userNew.tagList
                        && userCur.enterpriseNames != null && userCur.enterpriseNames == userNew.enterpriseNames
                        && userCur.clearance != null && userCur.clearance == userNew.clearance

            } else {
               false
            }
        }
    }

    /**
     * Every mutator ends here so that MMKV keeps the same JSON as the in-memory user.
     */
    private fun upUserData() {
        val mmkvWithID = SpUtils.getDefaultMMKV()
        mmkvWithID?.encode(USER_INFO, Gson().toJson(user))
    }

    /**
     * Binds the push alias to the user id, then tells the server the stored push device id, which
     * may be empty if none has arrived yet.
     */
    fun bindAccount(userId: String?) {
        Log.e(
            "PushManager", "deviceId:"
                    + PushServiceFactory.getCloudPushService().deviceId
        )
        PushServiceFactory.getCloudPushService().bindAccount(
            userId, object : CommonCallback {
                override fun onSuccess(result: String) {
                    Log.e("PushManager", "bind account userId:$userId")
                }

                override fun onFailed(
                    errorCode: String, errorMsg: String
                ) {
                    Log.e(
                        "PushManager", ("bind account " + userId
                                + " failed.errorCode: " + errorCode + ", errorMsg:"
                                + errorMsg)
                    )
                }
            })

        // 阿里推送绑定
        RetrofitFactory.instance
            .create(NetBaseApiService::class.java)
            .deviceBind(DeviceBindReq(aliPushDeviceId))
            .enqueue(object : Callback<CommonBody> {
                // Both the response and the failure are ignored, so the caller never learns
                // whether the server bind succeeded.
                override fun onResponse(
                    call: Call<CommonBody>,
                    response: Response<CommonBody>
                ) {
                }

                override fun onFailure(call: Call<CommonBody>, t: Throwable) {
                }

            })
    }

    /**
     * Removes the push alias and asks the server to unbind this device; both results are only
     * logged or ignored.
     */
    fun unbindAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(
            object : CommonCallback {
                override fun onSuccess(result: String) {
                    Log.e("PushManager", "unbind account success\n")
                }

                override fun onFailed(
                    errorCode: String,
                    errorMsg: String
                ) {
                    Log.e(
                        "PushManager",
                        ("unbindAccount account failed.errorCode: "
                                + errorCode + ", errorMsg:" + errorMsg)
                    )
                }
            })

        // The request arguments are evaluated now, so cacheUserId still sees the saved user when
        // clear calls this before resetting it.
        RetrofitFactory.instance
            .create(NetBaseApiService::class.java)
            .deviceUnbind(DeviceUnbindReq(aliPushDeviceId, cacheUserId))
            .enqueue(object : Callback<CommonBody> {
                override fun onResponse(
                    call: Call<CommonBody>,
                    response: Response<CommonBody>
                ) {
                }

                override fun onFailure(call: Call<CommonBody>, t: Throwable) {

                }

            })
    }
}
