package com.obmetia.cdflehu.im

import android.content.Context
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo

/**
 * Entry to the customer-service chat of the Qiyu SDK: hands it the user, and opens a chat plain,
 * about goods or about an order (its card shown at the top of the chat, to the merchant's service
 * desk named by sessionTipKey).
 */
object IMManager {

    private const val CHAT_TITLE = "在线客服"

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

    /** Told when the user taps the goods card in a chat. */
    interface OnIMProductClick {
        fun onClick(goodsId: String?)
    }

    @Volatile
    var isInit = false
        private set

    fun initSdk() {
        isInit = true
    }

    fun updateUserInfo(info: YSFUserInfo?) {
        Unicorn.setUserInfo(info)
    }

    fun openNormalChat(context: Context, groupId: Long) {
        val source = ConsultSource(null, CHAT_TITLE, null).apply { this.groupId = groupId }
        Unicorn.openServiceActivity(context, CHAT_TITLE, source)
    }

    fun openGoodCardChat(context: Context, goods: ChatGoods, listener: OnIMProductClick?) {
        val card = ProductDetail.Builder().setTitle(goods.goodsTitle).setDesc(goods.goodsDesc)
            .setNote(goods.goodsNote ?: goods.goodsPrice).setPicture(goods.goodsImg).setUrl(goods.goodsUrl).build()
        openCardChat(context, goods, card)
    }

    /** Opens a chat about an order: its number, status and amount, linking to its H5 detail. */
    fun openGoodCardChat2(context: Context, goods: ChatGoods, listener: OnIMProductClick?) {
        val card = ProductDetail.Builder().setTitle(goods.goodsTitle).setDesc(goods.chatStatus)
            .setNote(goods.goodsPrice).setPicture(goods.goodsImg).setUrl(goods.PID).build()
        openCardChat(context, goods, card)
    }

    private fun openCardChat(context: Context, goods: ChatGoods, card: ProductDetail) {
        val source = ConsultSource(card.url, goods.goodsTitle, goods.goodsId).apply {
            shopId = goods.sessionTipKey
            productDetail = card
        }
        Unicorn.openServiceActivity(context, CHAT_TITLE, source)
    }
}
