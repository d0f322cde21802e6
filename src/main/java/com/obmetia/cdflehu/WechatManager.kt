package com.obmetia.cdflehu

import android.content.Context
import com.obmetia.cdflehu.base.util.showToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Sends shares and gift cards to WeChat through the WeChat open SDK. */
object WechatManager {

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    // 小程序原始ID
    private const val MINI_PROGRAM_USER_NAME = "YOUR_MINI_PROGRAM_USERNAME"

    // The mini-program page that receives a given gift card; the giftId goes in its query.
    private const val GIFT_CARD_PATH = "pages/main/giftCard/index"

    /**
     * Shares a web page ("WXWebPage" or any other type) or a mini-program card ("WXMiniProgram") to
     * the chat (scene 0) or the timeline (scene 1). Gives false when WeChat is missing or the
     * request was not sent.
     */
    fun wechatShare(
        mContext: Context,
        shareUrl: String,
        title: String,
        description: String,
        thumbData: ByteArray,
        shareType: String,
        scene: Int
    ): Boolean {
        val api = createApi(mContext) ?: return false
        val mediaObject = if (shareType == "WXMiniProgram") {
            WXMiniProgramObject().apply {
                // Older WeChat versions open webpageUrl instead of the mini-program.
                webpageUrl = shareUrl
                userName = MINI_PROGRAM_USER_NAME
                path = shareUrl
                miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            }
        } else {
            WXWebpageObject(shareUrl)
        }
        val message = WXMediaMessage(mediaObject).apply {
            this.title = title
            this.description = description
            this.thumbData = thumbData
        }
        return sendMessage(api, message, shareType, scene)
    }

    /**
     * Sends the gift card giftId to a WeChat chat as a mini-program card. buildType picks the
     * mini-program version: "release" opens the release version, any other the preview version.
     */
    fun wechatGiveGiftCard(
        context: Context,
        giftId: String,
        thumbData: ByteArray,
        buildType: String
    ): Boolean {
        val api = createApi(context) ?: return false
        val mediaObject = WXMiniProgramObject().apply {
            userName = MINI_PROGRAM_USER_NAME
            path = "$GIFT_CARD_PATH?giftId=$giftId"
            miniprogramType = if (buildType == "release") {
                WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            } else {
                WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
            }
        }
        val message = WXMediaMessage(mediaObject).apply {
            title = "送你一张礼品卡"
            this.thumbData = thumbData
        }
        return sendMessage(api, message, "giftCard", 0)
    }

    /** Gives null, after a toast, when WeChat is not installed. */
    private fun createApi(context: Context): IWXAPI? {
        val api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true)
        if (!api.isWXAppInstalled) {
            "您还未安装微信客户端".showToast(context)
            return null
        }
        api.registerApp(WECHAT_APP_ID)
        return api
    }

    private fun sendMessage(api: IWXAPI, message: WXMediaMessage, type: String, scene: Int): Boolean {
        val req = SendMessageToWX.Req().apply {
            transaction = type + System.currentTimeMillis()
            this.message = message
            this.scene = if (scene == 1) {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
        }
        return api.sendReq(req)
    }
}
