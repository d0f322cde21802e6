/*
 * Starts payments through three SDKs: a UnifyPay request carrying a caller-supplied payload, a
 * BestPay task fed an ampersand-joined key=value order string built from the caller's map, and a
 * WeChat mini program launch whose page path carries the order identifiers. The object keeps no
 * state, and each call builds its request and sends it at once.
 */
package com.obmetia.cdflehu.pay

import android.app.Activity
import android.content.Context

import com.bestpay.app.PaymentTask
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object PayManager {
    // 支付宝支付
    fun payAliPayMiniPro(context: Context, appPayRequest: String) {
        // The fixed channel code travels with the caller's string as payData, which is passed on
        // unchanged.
        val unifyPayRequest: UnifyPayRequest = UnifyPayRequest().apply {
            payChannel = "04"
            payData = appPayRequest
        }
        UnifyPayPlugin.getInstance(context).sendPayRequest(unifyPayRequest)
    }

    // 翼支付
    fun payBestPay(context: Activity, paramsStrMap: HashMap<String, String>) {
        val task = PaymentTask(context)

        //获取SDK版本
        task.sdkVersion

        //拼接请求订单参数
        val s = StringBuilder()
        // Fields are joined in this fixed order as unencoded key=value pairs separated by &, for
        // example merchantNo=M1&institutionCode=I2&...&tradeDesc=D. A key absent from the map
        // appends the text null, because toString on a null value yields it.
        s.append("merchantNo").append("=").append(paramsStrMap["merchantNo"].toString())
            .append("&")
            .append("institutionCode").append("=")
            .append(paramsStrMap["institutionCode"].toString()).append("&")
            .append("institutionType").append("=")
            .append(paramsStrMap["institutionType"].toString())
            .append("&")
            .append("signType").append("=").append(paramsStrMap["signType"].toString())
            .append("&")
            .append("sign").append("=").append(paramsStrMap["sign"].toString()).append("&")
            .append("platform").append("=").append(paramsStrMap["platform"].toString())
            .append("&")
            .append("tradeType").append("=").append(paramsStrMap["tradeType"].toString())
            .append("&")
            .append("tradeNo").append("=").append(paramsStrMap["tradeNo"].toString())
            .append("&")
            .append("outTradeNo").append("=").append(paramsStrMap["outTradeNo"].toString())
            .append("&")
            .append("tradeAmt").append("=").append(paramsStrMap["tradeAmt"].toString())
            .append("&")
            .append("tradeDesc").append("=").append(paramsStrMap["tradeDesc"].toString())

        val urlRequest = s.toString()

        //通过调起接口设置请求数据和授权信息
        task.pay(
            urlRequest,
            "YOUR_BESTPAY_LICENSE"
        )
    }


    /**
     * 拉起微信小程序（微信支付）
     */
    fun payWechatMiniPro(
        context: Context,
        userId: String,
        orderSn: String,
        paymentId: String,
        buildType: String,
        host: String,
        orderDetailId: String
    ) {
        var WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        // The API handle is bound to WECHAT_APP_ID, and sendReq then hands the launch request to
        // WeChat.
        val send: IWXAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID)
        val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_USERNAME" // 填找做小程序的人填给你的原始ID
        var deployEnv = getWechatDeployEnv(host) // 环境，prod（生产环境），test(测试环境)
        var miniProgramType = getWechatMiniProgramType(buildType) // 0 正式版；1 开发版；2 体验版
        // Values are concatenated raw, so userId u1, orderSn S9, paymentId P3 and orderDetailId D4
        // give
        // pages/main/pay/index?userId=u1&orderSn=S9&paymentId=P3&deploy_env=prod&orderDetailId=D4.
        req.path = "pages/main/pay/index?userId=" + userId + "&orderSn=" + orderSn + "&paymentId=" + paymentId + "&deploy_env=" + deployEnv + "&orderDetailId=" + orderDetailId//拉起的小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = miniProgramType
        send.sendReq(req)
    }

    /**
     * 获取拉起的小程序版本
     *
     * @param buildType 当前构建类型
     * @return 拉起的微信小程序版本（0 正式版；2 体验版）
     */
    private fun getWechatMiniProgramType(buildType: String): Int {
        // debug maps to 2 and release maps to 0, while any other build type, such as staging,
        // falls back to 2.
        if (buildType == "debug") {
            return 2
        } else if (buildType == "release") {
            return 0
        } else {
            return 2
        }
    }

    /**
     * 获取当前的发布环境
     */
    private fun getWechatDeployEnv(host: String): String {
        // host is not read, so deploy_env in the mini program path is prod on every call.
        return "prod"
    }


}
