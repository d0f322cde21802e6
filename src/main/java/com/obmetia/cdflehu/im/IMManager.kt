package com.obmetia.cdflehu.im

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.qiyukf.unicorn.api.YSFUserInfo

/**
 * Entry to the customer-service chat. The chat SDK is not part of this build, so the manager
 * keeps the user and the product a chat would be opened with, and opening a chat tells the user
 * that online service is not available.
 */
object IMManager {

    private const val TAG = "IMManager"

    /** Goods (or order) card shown at the top of a chat. */
    data class ChatGoods(
        val goodsId: String?,
        val sessionTipKey: String?,
        val goodsTitle: String?,
        val goodsDesc: String? = null,
        val goodsNote: String? = null,
        val goodsImg: String? = null,
        val goodsPrice: String? = null,
        val goodsUrl: String? = null,
        val buttonText: String? = null,
        val chatStatus: String? = null,
        val appId: String? = null,
        val PID: String? = null
    )

    /** Told when the user taps the goods card in a chat (never, without the chat SDK). */
    interface OnIMProductClick {
        fun onClick(goodsId: String?)
    }

    @Volatile
    var isInit = false
        private set

    /** The user the next chat is opened for. */
    @Volatile
    var userInfo: YSFUserInfo? = null
        private set

    /** The goods card of the last chat asked for. */
    @Volatile
    var chatGoods: ChatGoods? = null
        private set

    fun initSdk() {
        isInit = true
    }

    fun updateUserInfo(info: YSFUserInfo?) {
        userInfo = info
    }

    fun openNormalChat(context: Context, groupId: Long) {
        chatGoods = null
        openChat(context, "group $groupId")
    }

    fun openGoodCardChat(context: Context, goods: ChatGoods, listener: OnIMProductClick?) {
        chatGoods = goods
        openChat(context, "goods ${goods.goodsId}")
    }

    /** Opens a chat about an order, shown as a goods card. */
    fun openGoodCardChat2(context: Context, goods: ChatGoods, listener: OnIMProductClick?) {
        chatGoods = goods
        openChat(context, "order ${goods.goodsTitle}")
    }

    // Callers open chats from IO coroutines, so the toast is posted to the main thread.
    private fun openChat(context: Context, source: String) {
        Log.i(TAG, "chat asked for ($source), user ${userInfo?.userId}; no chat SDK in this build")
        val appContext = context.applicationContext
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, "在线客服暂不可用", Toast.LENGTH_SHORT).show()
        }
    }
}
