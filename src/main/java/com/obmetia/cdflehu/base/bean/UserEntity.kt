/*
 * Holds a user's profile, order counters, member and tag lists, tokens, customs settings, device
 * info and push switch state; every parameter has a default, so a no-argument construction works.
 */
package com.obmetia.cdflehu.base.bean

/**
 * The counter fields are typed Any?, so this class fixes no numeric type for them;
 * notificationSwitchInfo alone is val and cannot be reassigned.
 */
open class UserEntity(
    var couponNum: Any? = null,
    var deliverNum: Any? = null,
    var isBindPhone: Boolean? = false,
    var isNewUser: Boolean? = false,

    var isBindUserPassword: Boolean? = false,
    var hasModifyName: Boolean? = false,
    var lehuId: String? = null,
    var mobile: String? = null,
    var payNum: Any? = null,
    var receiverNum: Any? = null,
    var refundNum: Any? = null,
    var tokenInfo: TokenInfoEntity? = null,
    var userId: String? = null,
    var userName: String? = null,
    var memberList: List<MemberEntity>? = null,
    var prepaidMobile: String? = null,
    var tagList: List<CompanyTagEntity>? = null,
    var enterpriseNames: List<String>? = null,
    var clearance: CustomsInfo? = null, //清关配置
    var userAgent: UserAgentEntity? = null,

    /**
     * 推送通知开关状态
     */
    val notificationSwitchInfo: NotificationSwitchInfo? = null,
)
