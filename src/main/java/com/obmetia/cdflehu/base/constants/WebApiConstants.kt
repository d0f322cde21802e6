/*
 * Holds fixed web addresses for the user agreement, account cancellation, privacy, certificate and
 * online service pages. Each address is a compile-time string constant, so it can be used wherever
 * a constant expression is required.
 */
package com.obmetia.cdflehu.base.constants

object WebApiConstants {
    /// 用户服务协议
    const val userUrl: String = "https://app-cdn.shop.example/html/statement/agreement.html"

    /// 注销账号说明
    const val account_cancellation: String = "https://app-cdn.shop.example/html/statement/account_cancellation.html"

    /// 隐私协议
    const val privacyUrl: String = "https://app-cdn.shop.example/html/statement/privacy.html"

    /// 证照信息
    const val certificate: String = "https://app-cdn.shop.example/html/statement/certificate.html"

    /// 北京用户服务协议
   const val cdfBeijingPrivacyUrl: String = "https://app-cdn.shop.example/html/statement/user-service-agreement-beijing.html"

    /// 在线客服
    const val serviceUrl: String = "https://shop.qiyukf.com/client?k=QIYU_APP_KEY&wp=1&robotShuntSwitch=0&gid=QIYU_GROUP_ID"
}
