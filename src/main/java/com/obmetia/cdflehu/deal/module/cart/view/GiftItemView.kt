/*
 * Shows one merchant's gift row in the cart: a type label, a text line and up to four gift
 * thumbnails, each with an optional count badge. The constructors inflate the cart_gift_item
 * layout into the view, and bindData then fills those child views from a Merchant. The
 * selected-gift total comes from merchantGiftList, while the thumbnails come from a separate list,
 * orderMerchantGiftList. A click on the row is passed to the ItemClickListener, which opens a gift
 * selection dialog with the merchant's data. bindData sets every slot, every badge and both labels
 * each time, so a reused view keeps nothing from an earlier bind.
 */
package com.obmetia.cdflehu.deal.module.cart.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.bean.Merchant
import kotlinx.android.synthetic.main.cart_gift_item.view.*

class GiftItemView : FrameLayout {

    // All three constructors end in initView, so the view is inflated whether it is built in code
    // or from XML.
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    fun initView() {
        // These full-width params with a fixed height of getDp(60) apply only until a parent adds
        // this view with its own layout params, which replace them.
        layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(60))
        // With attachToRoot set to true, the layout's views become direct children of this
        // FrameLayout, so the synthetic accessors such as img1 and tvGiftName find them on this
        // view.
        LayoutInflater.from(context).inflate(R.layout.cart_gift_item, this, true)
    }

    // A null item returns at once and leaves the view as it was. A null listener still installs
    // the click handler, but a click then does nothing.
    fun bindData(item: Merchant?, listener: ItemClickListener?) {
        if (null != item) {
            // A null merchantGiftList counts as empty. In that case tvGiftName is made visible,
            // the labels are cleared, all slots are hidden and the click listener is removed.
            if ((item.merchantGiftList?.size ?: 0) > 0) {
                // Only the first gift group's giftType is shown, even when the merchant has
                // several groups.
                tvGiftType.text = item.merchantGiftList?.first()?.giftType ?: ""

                // total number of selected gifts across all gift groups
                var count = 0
                item.merchantGiftList?.forEach {
                    // This lambda parameter hides the outer Merchant item. Inside this loop, item
                    // means one gift entry, not the merchant.
                    it.giftList?.forEach { item ->
                        if (item.isSelected == true) {
                            // The total adds up giftCount, not the number of selected entries. For
                            // example, two selected gifts with counts 2 and 1 give a count of 3.
                            count += item.giftCount
                        }
                    }
                }

                tvGiftName?.visibility = View.VISIBLE
                // Thumbnails appear only when at least one gift is selected. With a count of 0,
                // the fallback text is shown and every slot is hidden.
                if (count > 0) {
                    tvGiftName?.text = "可获赠${count}件赠品"
                    // Gifts fill the slots in reverse order, so the last gift shown always lands
                    // in img1. With four or more entries, index 0 goes to img4 and index 3 to
                    // img1, and any entries after the fourth are not shown.
                    if (4 <= item.orderMerchantGiftList!!.size) {
                        img4.visibility = View.VISIBLE
                        img3.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        Glide.with(context).load(item.orderMerchantGiftList!![0].giftPic)
                            .into(img4)
                        // The badge appears only for counts above 1, so a single gift shows its
                        // picture alone. A count of 3 shows the text "3".
                        if (item.orderMerchantGiftList!![0].giftCount > 1) {
                            img4num.visibility = View.VISIBLE
                            img4num.text = item.orderMerchantGiftList!![0].giftCount.toString()
                        } else {
                            img4num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![1].giftPic)
                            .into(img3)
                        if (item.orderMerchantGiftList!![1].giftCount > 1) {
                            img3num.visibility = View.VISIBLE
                            img3num.text = item.orderMerchantGiftList!![1].giftCount.toString()
                        } else {
                            img3num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![2].giftPic)
                            .into(img2)
                        if (item.orderMerchantGiftList!![2].giftCount > 1) {
                            img2num.visibility = View.VISIBLE
                            img2num.text = item.orderMerchantGiftList!![2].giftCount.toString()
                        } else {
                            img2num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![3].giftPic)
                            .into(img1)
                        if (item.orderMerchantGiftList!![3].giftCount > 1) {
                            img1num.visibility = View.VISIBLE
                            img1num.text = item.orderMerchantGiftList!![3].giftCount.toString()
                        } else {
                            img1num.visibility = View.GONE
                        }
                    } else if (3 == item.orderMerchantGiftList!!.size) {
                        img4.visibility = View.GONE
                        img4num.visibility = View.GONE
                        img3.visibility = View.VISIBLE
                        img2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        Glide.with(context).load(item.orderMerchantGiftList!![0].giftPic)
                            .into(img3)
                        if (item.orderMerchantGiftList!![0].giftCount > 1) {
                            img3num.visibility = View.VISIBLE
                            img3num.text = item.orderMerchantGiftList!![0].giftCount.toString()
                        } else {
                            img3num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![1].giftPic)
                            .into(img2)
                        if (item.orderMerchantGiftList!![1].giftCount > 1) {
                            img2num.visibility = View.VISIBLE
                            img2num.text = item.orderMerchantGiftList!![1].giftCount.toString()
                        } else {
                            img2num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![2].giftPic)
                            .into(img1)
                        if (item.orderMerchantGiftList!![2].giftCount > 1) {
                            img1num.visibility = View.VISIBLE
                            img1num.text = item.orderMerchantGiftList!![2].giftCount.toString()
                        } else {
                            img1num.visibility = View.GONE
                        }
                    } else if (2 == item.orderMerchantGiftList!!.size) {
                        img4.visibility = View.GONE
                        img4num.visibility = View.GONE
                        img3.visibility = View.GONE
                        img3num.visibility = View.GONE
                        img2.visibility = View.VISIBLE
                        img1.visibility = View.VISIBLE
                        Glide.with(context).load(item.orderMerchantGiftList!![0].giftPic)
                            .into(img2)
                        if (item.orderMerchantGiftList!![0].giftCount > 1) {
                            img2num.visibility = View.VISIBLE
                            img2num.text = item.orderMerchantGiftList!![0].giftCount.toString()
                        } else {
                            img2num.visibility = View.GONE
                        }
                        Glide.with(context).load(item.orderMerchantGiftList!![1].giftPic)
                            .into(img1)
                        if (item.orderMerchantGiftList!![1].giftCount > 1) {
                            img1num.visibility = View.VISIBLE
                            img1num.text = item.orderMerchantGiftList!![1].giftCount.toString()
                        } else {
                            img1num.visibility = View.GONE
                        }
                    } else if (1 == item.orderMerchantGiftList!!.size) {
                        img4.visibility = View.GONE
                        img4num.visibility = View.GONE
                        img3.visibility = View.GONE
                        img3num.visibility = View.GONE
                        img2.visibility = View.GONE
                        img2num.visibility = View.GONE
                        img1.visibility = View.VISIBLE
                        Glide.with(context).load(item.orderMerchantGiftList!![0].giftPic)
                            .into(img1)
                        if (item.orderMerchantGiftList!![0].giftCount > 1) {
                            img1num.visibility = View.VISIBLE
                            img1num.text = item.orderMerchantGiftList!![0].giftCount.toString()
                        } else {
                            img1num.visibility = View.GONE
                        }
                    } else {
                        img4.visibility = View.GONE
                        img4num.visibility = View.GONE
                        img3.visibility = View.GONE
                        img3num.visibility = View.GONE
                        img2.visibility = View.GONE
                        img2num.visibility = View.GONE
                        img1.visibility = View.GONE
                        img1num.visibility = View.GONE
                    }
                } else {
                    // This branch still falls through to the click handler below, so a row with no
                    // selected gifts can still open the selection dialog.
                    tvGiftName?.text = "查看活动赠品"
                    img4.visibility = View.GONE
                    img4num.visibility = View.GONE
                    img3.visibility = View.GONE
                    img3num.visibility = View.GONE
                    img2.visibility = View.GONE
                    img2num.visibility = View.GONE
                    img1.visibility = View.GONE
                    img1num.visibility = View.GONE
                }

                // ignore repeated clicks within 800 ms, tracked on the view itself
                val clickView: View = this
                // Each bind replaces the previous listener. The new listener captures this bind's
                // item and listener, so a reused row always reports its latest merchant.
                clickView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val curTime = System.currentTimeMillis()
                        // GiftItemView does not implement Checkable, so only the time gap decides
                        // here. A second tap within 800 ms of the last accepted one is dropped,
                        // and it does not reset the timer.
                        if (curTime - clickView.lastClickTime > 800L || clickView is Checkable) {
                            clickView.lastClickTime = curTime
                            listener?.apply {
                                // The dialog gets the full merchantGiftList, the same data the
                                // selected count was taken from, not the orderMerchantGiftList
                                // used for the thumbnails.
                                showGiftSelectedDialog(item.merchantID, item.useGift, item.merchantGiftList)
                            }
                        }
                    }
                })
            } else {
                tvGiftName?.visibility = View.VISIBLE
                // Both labels are cleared, not just hidden, because tvGiftName stays visible and
                // would otherwise keep text from an earlier bind.
                tvGiftType.text = ""
                tvGiftName?.text = ""
                img4.visibility = View.GONE
                img4num.visibility = View.GONE
                img3.visibility = View.GONE
                img3num.visibility = View.GONE
                img2.visibility = View.GONE
                img2num.visibility = View.GONE
                img1.visibility = View.GONE
                img1num.visibility = View.GONE
                // Removing the listener stops a reused row, bound before to a merchant with gifts,
                // from still opening that merchant's dialog.
                setOnClickListener(null)
            }
        }
    }
}
