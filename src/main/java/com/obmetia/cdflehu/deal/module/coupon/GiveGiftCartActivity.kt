/*
 * Runs the gift-card giving screen in one of two modes, chosen in initData by whether a
 * "giveGiftCartId" extra was passed. Without it the screen composes a gift: the card passed in is
 * preselected, greetings and the user's cards load, and a select dialog reports checks through
 * invoke(card, checked) and confirmation through invoke(), which rebuilds listCode and the totals
 * from mapString. With it the screen is read-only and shows the gift's status from giftDetail.
 * Results arrive through the LiveData observers set up in initDataObserver. A successful send
 * stores the new gift id, so the next initData call, for example from onRestart, switches to
 * detail mode.
 */
package com.obmetia.cdflehu.deal.module.coupon

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer

import com.obmetia.cdflehu.WechatManager
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.BitmapUtils
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.dialog.CommonDialog
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardDetailReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GreetingListRespItem
import com.obmetia.cdflehu.deal.module.coupon.view.GiveGiftCartSelectDialog
import com.obmetia.cdflehu.deal.module.coupon.vm.CouponViewModel
import com.gyf.immersionbar.ImmersionBar

import java.text.DecimalFormat

/**
 * Implements both function types so the activity itself can be handed to the select dialog as its
 * check listener and its confirm listener.
 */
class GiveGiftCartActivity : BaseVMActivity<CouponViewModel>(), (GiftCartEntity?, Boolean) ->
Unit, () -> Unit {
    private val layoutId = com.obmetia.cdflehu.deal.R.layout.gift_cart_give_activity
    /**
     * Maps "cardCode,remainAmount" to its checked flag; unchecking stores false instead of
     * removing the entry, and the same card and amount always reuse one key.
     */
    private val mapString = hashMapOf<String, Boolean>()
    private var parcelableExtra: GiftCartEntity? = null
    /**
     * Card codes of the checked cards, sent as the request's card list; invoke() rebuilds it from
     * mapString.
     */
    val listCode = arrayListOf<String>()
    var greetingListRespItem: GreetingListRespItem? = null
    var mGiveGiftCartSelectDialog: GiveGiftCartSelectDialog? = null
    /**
     * Non-null means detail mode; it is read from the intent in initView and replaced by the
     * returned gift id after a send.
     */
    var giveGiftCartId: String? = null
    /**
     * Only records the flag; the count and amount labels change when invoke() runs.
     */
    override fun invoke(giftCard: GiftCartEntity?, isCheck: Boolean) {
        if (giftCard != null) {
            mapString[giftCard.cardCode + "," + giftCard.remainAmount] = isCheck
        }
    }

    /**
     * Sums the amounts of checked entries and collects their codes, e.g. {"A,50"=true,
     * "B,30"=false, "C,20"=true} gives total 70 and codes A and C, in HashMap iteration order.
     */
    override fun invoke() {
        var totalAmount = 0.toBigDecimal()
        listCode.clear()
        mapString.forEach {
            if (it.value) {
                it.key.split(",").apply {
                    totalAmount += this[1].toBigDecimal()
                    listCode.add(this[0])
                }
            }
        }

        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvNumber).text =
            java.lang.String.format(
                resources.getString(com.obmetia.cdflehu.deal.R.string.give_gift_cart_num),
                listCode.size.toString()
            )
        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAmount).text =
            fnum.format(totalAmount)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Pattern "###" prints no fraction digits and DecimalFormat rounds half-even by default, so
     * 12.5 shows as "12".
     */
    var fnum = DecimalFormat("###")

    /**
     * Last keyboard state reported, so repeated callbacks with the same value are dropped.
     */
    var keyBoardVisible = false
    override fun initView() {
        super.initView()
        val tvCenter =
            findViewById<View>(com.obmetia.cdflehu.deal.R.id.titleBar)
                .findViewById<TextView>(com.obmetia.cdflehu.deal.R.id.tvCenter)
        tvCenter.text =
            resources.getString(com.obmetia.cdflehu.deal.R.string.give_gift_cart_title)
        tvCenter.visibility = View.VISIBLE

        findViewById<View>(com.obmetia.cdflehu.deal.R.id.titleBar)
            .findViewById<ImageView>(com.obmetia.cdflehu.deal.R.id.imgBack)
            .setOnClickListener {
                finish()
            }
        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAdd).visibility =
            View.GONE
        // initData branches on this value, so it has to be read here before that runs.
        giveGiftCartId = intent.getStringExtra("giveGiftCartId")
        // The dialog stays null until the card list yields selectable cards, so until then a click
        // does nothing.
        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAdd)
            .singleClick(1500) {
                mGiveGiftCartSelectDialog?.show(supportFragmentManager)
            }
        // Unlocks the blessing field, moves the cursor to the end of the text and opens the
        // keyboard.
        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvRevise)
            .singleClick(1500) {
                findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvEditHint).text =
                    "最多输入10个字"
                findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).isEnabled = true
                findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).setSelection(
                    findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).text.length
                )
                SoftInputUtil.showInput(
                    findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing),
                    this
                )
            }
        // Keeps the field's edit state in step with the keyboard: showing it enables editing with
        // the edit hint, and hiding it disables the field and restores the read-only hint; each
        // branch returns early if the field is already in that state.
        SoftInputUtil.addOnSoftKeyBoardVisibleListener(
            this,
            object : SoftInputUtil.OnSoftKeyBoardVisibleListener {
                override fun onSoftKeyBoardVisible(visible: Boolean, softKeyboardHeight: Int) {
                    if (keyBoardVisible == visible) {
                        return
                    }
                    keyBoardVisible = visible
                    if (visible) {
                        if (findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).isEnabled) {
                            return
                        }
                        findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).isEnabled =
                            true
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvEditHint).text =
                            "最多输入10个字"
                    } else {
                        if (!findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).isEnabled) {
                            return
                        }
                        findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).isEnabled =
                            false
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvEditHint).text =
                            "来自好友的祝福"
                    }
                }
            }
        )
        findViewById<AppCompatButton>(com.obmetia.cdflehu.deal.R.id.btnSend).singleClick {
            // Sending waits until a greeting has loaded, because its image goes into the request;
            // nothing is sent if prepaidMobile is null.
            val prepaidMobile = UserManager.prepaidMobile ?: return@singleClick
            greetingListRespItem?.apply {
                showDefaultLoading()
                mViewModel?.sendGift(
                    GiveGiftCardReq(
                        listCode,
                        findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).text.toString(),
                        this.image,
                        null,
                        prepaidMobile
                    )
                )
            }
        }
        val tvCancel =
            findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvCancel)
        // Acts only in detail mode; inside apply, this is the gift id string that goes into the
        // cancel request.
        tvCancel.singleClick {
            giveGiftCartId?.apply {
                CommonDialog(
                    this@GiveGiftCartActivity,
                    "是否确认撤回本次赠送？",
                    "我再想想",
                    "确认撤回"
                ).setPositiveClick {
                    mViewModel?.cancelGift(
                        GiveGiftCardDetailReq(
                            this,
                            UserManager.prepaidMobile
                        )
                    )
                }.show()
            }
        }
    }

    override fun initData() {
        super.initData()
        // Compose mode.
        if (giveGiftCartId.isNullOrEmpty()) {
            parcelableExtra = intent.getParcelableExtra("giftCartData")
            if (parcelableExtra != null) {
                findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvNumber).text =
                    java.lang.String.format(
                        resources.getString(com.obmetia.cdflehu.deal.R.string.give_gift_cart_num),
                        "1"
                    )
                findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAmount).text =
                    fnum.format(parcelableExtra?.remainAmount?.toBigDecimal())
                // Because the key holds code and amount, a rerun of initData on restart overwrites
                // this entry rather than adding a second one.
                mapString[parcelableExtra?.cardCode + "," + parcelableExtra?.remainAmount] = true
                listCode.add(parcelableExtra?.cardCode!!)
                // invoke() clears listCode and rebuilds it and both labels from mapString, so the
                // result follows mapString and not the add above.
                invoke()
            }
            // Greetings always load; the card list loads only when prepaidMobile is set.
            mViewModel?.greetingList()
            UserManager.prepaidMobile?.apply {
                mViewModel?.getGiftCartList(this)
            }
        } else {
            // Detail mode hides every compose control; tvCancel and the status hint come back only
            // for a "sending" status.
            findViewById<LinearLayoutCompat>(com.obmetia.cdflehu.deal.R.id.viewAddAndRevise).visibility =
                View.GONE
            findViewById<AppCompatButton>(com.obmetia.cdflehu.deal.R.id.btnSend).visibility =
                View.GONE
            findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvHint).visibility =
                View.INVISIBLE
            findViewById<LinearLayoutCompat>(com.obmetia.cdflehu.deal.R.id.viewStatus).visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatusHint).visibility =
                View.GONE
            findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvCancel).visibility =
                View.GONE
            mViewModel?.giftDetail(GiveGiftCardDetailReq(giveGiftCartId!!))
        }
    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel?.mGreetingListRespLiveData?.observe(this, Observer {
            it?.apply {
                // Picks a random greeting; an empty list keeps the current one.
                greetingListRespItem = this.shuffled().firstOrNull() ?: return@apply
                findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).setText(
                    greetingListRespItem?.bless
                )
            }
        })

        mViewModel?.mGiftCardListData?.observe(this, Observer {
            it?.apply {
                hideDefaultLoading()
                findViewById<LinearLayoutCompat>(com.obmetia.cdflehu.deal.R.id.viewAddAndRevise).visibility =
                    View.VISIBLE
                // Keeps cards that are not expired, do not have a zero remaining amount, are not
                // the preselected card and do not have status "2"; a null remainAmount gives null,
                // which is not 0f, so such a card is kept.
                val list = this.filter {
                    it.isExpired == false && it.remainAmount?.toFloat() != 0f && (it.cardCode == parcelableExtra?.cardCode || it.status == "2").not()
                }
                if (list.isEmpty().not()) {
                    mGiveGiftCartSelectDialog = GiveGiftCartSelectDialog(list.toMutableList())
                    mGiveGiftCartSelectDialog?.mCheckClickListener = this@GiveGiftCartActivity
                    mGiveGiftCartSelectDialog?.mConfirmClickListener = this@GiveGiftCartActivity
                    findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAdd).visibility =
                        View.VISIBLE
                } else {
                    findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAdd).visibility =
                        View.GONE
                }
            }
        })
        // After a successful send, loading is hidden and the share started only when
        // drawableToBitmap returns a bitmap.
        mViewModel?.mSendGiftLiveData?.observe(this, Observer {
            it?.apply {
                EventBusUtils.notifyEvent(EventType.GIFT_CART_SEND, "", "")
                BitmapUtils.drawableToBitmap(com.obmetia.cdflehu.deal.R.mipmap.icon_red_packet_wx_mini)?.apply {
                    val compressFile =
                        BitmapUtils.compressBitmapToByte(this)
                    hideDefaultLoading()
                    // Storing the gift id makes a later initData, for example on restart, load
                    // this gift in detail mode.
                    giveGiftCartId = it.giftId
                    WechatManager.wechatGiveGiftCard(
                        this@GiveGiftCartActivity, it.giftId,
                        compressFile, "release"
                    )
                }
            }
        })
        mViewModel?.mGiveGiftCardDetailLiveData?.observe(this, Observer {
            it?.apply {
                findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvAmount).text =
                    fnum.format(it.totalRemainAmount?.toBigDecimal())
                findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvNumber).text =
                    java.lang.String.format(
                        resources.getString(com.obmetia.cdflehu.deal.R.string.give_gift_cart_num),
                        it.cardNum
                    )
                findViewById<EditText>(com.obmetia.cdflehu.deal.R.id.tvBlessing).setText(
                    it.greeting
                )
                // Maps the server status to its label; any other value, including null, clears the
                // label.
                when (it.status) {
                    "sent" -> {
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatus).text =
                            "赠送成功"
                    }
                    "sending" -> {
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatus).text =
                            "等待领取"
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatusHint).visibility =
                            View.VISIBLE
                        val tvCancel = findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvCancel)
                        tvCancel.visibility = View.VISIBLE
                    }
                    "canceled" -> {
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatus).text =
                            "已撤回"

                    }
                    "expireCanceled" -> {
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatus).text =
                            "已超时撤回"
                    }
                    else -> {
                        findViewById<AppCompatTextView>(com.obmetia.cdflehu.deal.R.id.tvStatus).text =
                            ""
                    }
                }
            }
        })
        // giveGiftCartId is still set, so rerunning initData fetches the detail again and shows
        // the updated status.
        mViewModel?.mGiveGiftCardCancelLiveData?.observe(this, Observer {
            it?.apply {
                initData()
                EventBusUtils.notifyEvent(EventType.GIFT_CART_CANCEL, "", "")
            }
        })
    }

    /**
     * Also hides the loading view shown when sending, so a failed request does not leave it on
     * screen.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        hideDefaultLoading()
    }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(com.obmetia.cdflehu.deal.R.color.colorPrimary)
            .navigationBarColor(com.obmetia.cdflehu.deal.R.color.colorPrimary)
            .transparentNavigationBar()
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Reloads when the user comes back, for example from the share flow, which after a send means
     * detail mode.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    override fun getPageName(): String {
        return "coupons"
    }


}

/** Runs [block] on click, ignoring repeated clicks within [time] ms; checkable views always pass. */
private inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
    // lastClickTime is one timestamp shared by every click through this helper, and it changes
    // only when a click passes, e.g. with time 1500, clicks at 0 and 1000 ms run once, and a click
    // at 1600 ms runs again.
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
