/*
 * Binds each Coupon in a RecyclerView list to one item layout that holds two alternative cards: a
 * discount card for add-on or reduction activities and a coupon card for all other coupons.
 * convert picks the card, then extension methods on Coupon fill the title, the amount or gift
 * images, and the action button, and the adapter-wide status string decides which labels, colours
 * and click handlers apply. Taps are reported through DealTrack and forwarded to
 * couponUseListener. In bindCouponData the state checks run after the button was first set and
 * override it, so the order of calls there matters.
 */
package com.obmetia.cdflehu.deal.module.goods.adapter

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.AutoSizeTextView
import com.obmetia.cdflehu.base.widget.tagtextview.addTag
import com.obmetia.cdflehu.base.widget.tagtextview.config.Align
import com.obmetia.cdflehu.base.widget.tagtextview.config.TagConfig
import com.obmetia.cdflehu.base.widget.tagtextview.config.Type
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.track.DealTrack
import com.obmetia.cdflehu.deal.module.goods.bean.Coupon
import com.obmetia.cdflehu.deal.module.goods.bean.GiftItem
import com.obmetia.cdflehu.deal.module.goods.view.CouponUseListener
import com.obmetia.cdflehu.deal.module.goods.vm.GoodsViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The single status string is compared against "1", "2" and "3" for every item. When mViewModel is
 * null, the promotion-goods link is hidden and the received-coupon lookup yields false. resID lets
 * callers swap the layout, but that layout must still contain every view id looked up below.
 */
class CouponAdapter(var status: String = "", data: MutableList<Coupon>?,
                    var mViewModel: GoodsViewModel? = null,
                    resID: Int = R.layout.coupon_item)
    : BaseQuickAdapter<Coupon, BaseViewHolder>(resID, data) {
    /**
     * While this is null, taps still send their tracking event but reach no handler.
     */
    var couponUseListener: CouponUseListener? = null
    /**
     * A null item binds nothing, so a recycled holder keeps what it showed before.
     */
    override fun convert(helper: BaseViewHolder, item: Coupon?) {

        item?.run {
            // Only an explicit true on either nullable flag selects the discount card; null counts
            // as false. Each branch shows one card and sets the other GONE, so a recycled holder
            // never shows both.
            if (isAddOn == true || isReduction == true)
            {
                //显示优惠活动
                helper.getView<View>(R.id.discountView).visibility = View.VISIBLE
                helper.getView<View>(R.id.couponView).visibility = View.GONE
                bindDiscountData(helper)

            }
            else
            {
                //显示优惠券
                helper.getView<View>(R.id.couponView).visibility = View.VISIBLE
                helper.getView<View>(R.id.discountView).visibility = View.GONE
                bindCouponData(helper)
            }
        }
    }

    /**
     * 绘制优惠券
     */
    private fun Coupon.bindCouponData(helper: BaseViewHolder) {
        //标记-是否为已使用和已过期状态
        if (status == "2" || status == "3" ||status=="1") {
            // This sets the item's own couponStatus when the adapter status is "1", "2" or "3".
            // This method only ever sets it to true, so the flag read by bindUseState and by the
            // sold-out check below stays true for that item.
            couponStatus = true
        }
        //查看[可使用]状态时，先显示
        if (isNeedReceive == true) {
            // A coupon that must be received shows its amount and a use button instead of gift
            // pictures. The gift image row is hidden here, then bindCouponView fills the amount
            // and bindUseState the button.
            helper.getView<View>(R.id.imgLayout).visibility = View.GONE
            bindCouponView(helper)
            bindUseState(helper, this)
        } else {
            // Flattens the two-level gift list into one list of GiftItem and takes the tip text
            // only from the first outer entry. Example: outer entries A (giftText "x", gifts g1,
            // g2) and B (gift g3) give giftText "x" and the items g1, g2, g3. With a null or empty
            // list, the item's giftText keeps its current value.
            val defaultGiftItems = mutableListOf<GiftItem>()
            giftList?.run {
                var index = 0
                forEach { first ->
                    if (index == 0) {
                        giftText = first.giftText
                    }
                    index++
                    first.giftList?.forEach { second ->
                        defaultGiftItems.add(second)
                    }
                }

            }
            // Shows up to three gift pictures, then replaces the button with either the
            // select-goods action or the default tips label.
            bindRightView(helper, defaultGiftItems, giftText)
            setUseBtnState(helper, this)
        }

        //标题
        couponFullName?.run {
            // The outer run already excludes null, so this check only skips an empty name. In that
            // case the title keeps the text of the previously bound item. Line breaks are removed
            // so the title stays on one line.
            if(!couponFullName.isNullOrEmpty())
            {
                helper.getView<TextView>(R.id.tvTitle).text = this.replace("\n","")

            }
        }

        // Blank expiry text hides the subtitle rather than leaving an empty line.
        if(!expireDayV2.isNullOrBlank())
        {
            helper.setVisible(R.id.tvSubtitle, true)
            helper.getView<TextView>(R.id.tvSubtitle).text = expireDayV2
        } else {
            helper.setVisible(R.id.tvSubtitle, false)
        }

        //根据状态显示UI
        if (isSellOff == true && couponStatus == false) {
            val tvUse = helper.getView<AppCompatTextView>(R.id.tvUse)
            helper.getView<View>(R.id.couponView).alpha = 1f
            tvUse.visibility = View.VISIBLE
            tvUse.text = "券已抢光"
            tvUse.setTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
            tvUse.background = null
            // An empty listener, unlike null, keeps the view clickable but swallows the tap,
            // replacing any handler attached earlier in this bind.
            tvUse.setOnClickListener { }
            helper.getView<View>(R.id.couponView).setOnClickListener { }
            setCouponUIState(helper, false)
        } else if (isFuture == true) {
            val tvUse = helper.getView<AppCompatTextView>(R.id.tvUse)
            helper.getView<View>(R.id.couponView).alpha = 0.6f
            tvUse.visibility = View.VISIBLE
            tvUse.text = "敬请期待"
            tvUse.setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
            tvUse.background = null
            tvUse.setOnClickListener { }
            helper.getView<View>(R.id.couponView).setOnClickListener { }
            setCouponUIState(helper, false)
        } else if (status == "2") {
            helper.getView<View>(R.id.couponView).alpha = 0.6f
            setCouponUIState(helper, false)
        } else if (status == "3") {
            helper.getView<View>(R.id.couponView).alpha = 0.6f
            setCouponUIState(helper, true)
        } else {
            // Every other case must reset alpha to 1 and restore the colours, because a recycled
            // holder may still carry a dimmed or grey state.
            helper.getView<View>(R.id.couponView).alpha = 1f
            setCouponUIState(helper, false)
        }

        // A null or empty type hides the tag instead of showing an empty badge.
        if(!couponType.isNullOrEmpty())
        {
            helper.getView<TextView>(R.id.tvType).text = couponType
            helper.setVisible(R.id.tvType, true)
        }
        else
        {
            helper.setVisible(R.id.tvType, false)
        }

        bindUseDetailView(helper)

        // The promotion-goods text and arrow appear only with a view model and hasGoods. Their
        // click listeners are attached either way, and a tap does nothing when activityID is null.
        if (mViewModel != null && hasGoods) {
            helper.getView<View>(R.id.tvPromotionGoods).visibility = View.VISIBLE
            helper.getView<View>(R.id.imgPromotionGoods).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.tvPromotionGoods).visibility = View.GONE
            helper.getView<View>(R.id.imgPromotionGoods).visibility = View.GONE
        }
        helper.getView<AppCompatTextView>(R.id.tvPromotionGoods)
            .setOnClickListener {
                activityID?.run {
                    // The name is passed with line breaks removed, or as an empty string when it
                    // is null.
                    couponUseListener?.onShowPromotionGoods(couponFullName?.replace("\n","")?:"",this)
                }
            }
        helper.getView<AppCompatImageView>(R.id.imgPromotionGoods)
            .setOnClickListener {
                activityID?.run {
                    couponUseListener?.onShowPromotionGoods(couponFullName?.replace("\n","")?:"",this)
                }
            }
        Log.e("text", helper.getView<AppCompatTextView>(R.id.tvUse).text.toString())
    }

    /**
     * 绘制优惠券
     */
    private fun Coupon.bindDiscountData(helper: BaseViewHolder) {
        //标题
        val couponFullName = couponFullName
        val tvTitle2 = helper.getView<TextView>(R.id.tvTitle2)
        // The local copies of couponFullName and expireDayV2 let the null checks smart-cast them.
        // If the name is empty, tvTitle2 keeps whatever text it held before.
        if( !couponFullName.isNullOrEmpty())
        {
            helper.getView<TextView>(R.id.tvTitle2).text = couponFullName.replace("\n","")
        }

        val expireDayV2 = expireDayV2
        if( !expireDayV2.isNullOrBlank())
        {
            helper.setVisible(R.id.tvSubtitle2, true)
            helper.getView<TextView>(R.id.tvSubtitle2).text = this.expireDayV2
        }
        else
        {
            helper.setVisible(R.id.tvSubtitle2, false)

        }

        val tvSelectGoods = helper.getView<TextView>(R.id.tvSelectGoods)
        // On first bind, the layout's original text is stored in the view's own tag. It is
        // restored before each addTag, so recycling does not append one more arrow on every bind.
        if (tvSelectGoods.getTag(R.id.tvSelectGoods) == null) tvSelectGoods.setTag(R.id.tvSelectGoods, tvSelectGoods.text)
        // The link and arrow are shown only for add-on activities with goods. Reduction
        // activities, or add-ons without goods, hide the link and get an empty listener.
        if (hasGoods && isAddOn == true)
        {
            val tagCfgEnd = TagConfig(Type.IMAGE);
            tagCfgEnd.setImageResource(R.mipmap.icon_arrow_right_red); // 设置图片资源
            tagCfgEnd.setHeight(getDp(12)); // 设置图片高度，注意单位
            tagCfgEnd.setWidth(getDp(12)); // 设置图片宽度，注意单位
            tagCfgEnd.setMarginLeft(getDp(4)); // 设置图片左边距，注意单位
            tagCfgEnd.setMarginRight(getDp(4)); // 设置图片右边距，注意单位
            tagCfgEnd.setAlign(Align.CENTER); // 设置文字与图片对齐方式
            tvSelectGoods.text = tvSelectGoods.getTag(R.id.tvSelectGoods) as CharSequence
            // The position equals the text length, so the 12dp arrow with 4dp margins on each side
            // sits after the last character.
            tagCfgEnd.setPosition(tvSelectGoods.text.length); // 设置在指定位置插入，起始位置为0
            // A failing addTag is only printed; binding continues and the link is still shown.
            try {
                tvSelectGoods.addTag(tagCfgEnd); // 添加在字符串末尾
            } catch (e: Exception) {
                e.printStackTrace();
            }
            tvSelectGoods.visibility = View.VISIBLE
            tvSelectGoods.setOnClickListener {
                activityID?.run {
                    couponUseListener?.onShowPromotionGoods(this@bindDiscountData.couponFullName?.replace("\n","")?:"",this)
                }
            }
        }
        else
        {
            tvSelectGoods.visibility = View.GONE
            tvSelectGoods.setOnClickListener {  }
        }
        val tvCouponTips = helper.getView<AutoSizeTextView>(R.id.tvCouponTips)
        tvCouponTips.setTextSize(11f)
        // A null label shows empty text instead of the label of a recycled item.
        tvCouponTips.text = label?:""

        //有使用说明时，标题末尾显示箭头并可点击查看
        if (tvTitle2.text.isNotEmpty() && !detail.isNullOrBlank())
        {
            // The arrow goes after the title's current text. That text is the freshly set name, or
            // the previous text when the name was empty. The tap passes detail to the use-guide
            // handler.
            val tagCfgDetail = TagConfig(Type.IMAGE);
            tagCfgDetail.setImageResource(R.mipmap.icon_arrow_right_gray); // 设置图片资源
            tagCfgDetail.setHeight(getDp(12)); // 设置图片高度，注意单位
            tagCfgDetail.setWidth(getDp(12)); // 设置图片宽度，注意单位
            tagCfgDetail.setAlign(Align.CENTER); // 设置文字与图片对齐方式
            tagCfgDetail.setPosition(tvTitle2.text.length); // 设置在指定位置插入，起始位置为0
            try {
                tvTitle2.addTag(tagCfgDetail); // 添加在字符串末尾
            } catch (e: Exception) {
                e.printStackTrace();
            }
            tvTitle2.setOnClickListener {
                couponUseListener?.onUseGuidClick(detail!!)
            }
        }
        else
        {
            // Without detail, the title gets an empty listener so a recycled title cannot open
            // another coupon's guide.
            tvTitle2.setOnClickListener {  }
        }
    }

    private fun Coupon.bindUseDetailView(helper: BaseViewHolder) {
        // Both the link text and its arrow forward detail to onUseGuidClick. Without detail, both
        // are hidden and their listeners are removed with null.
        if (!detail.isNullOrEmpty()) {
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).visibility = View.VISIBLE
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).visibility = View.VISIBLE
            helper.getView<AppCompatTextView>(R.id.tvUseDetail)
                .setOnClickListener {
                    couponUseListener?.onUseGuidClick(detail!!)
                }
            helper.getView<AppCompatImageView>(R.id.imgUseDetail)
                .setOnClickListener {
                    couponUseListener?.onUseGuidClick(detail!!)
                }

        } else {
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).visibility = View.GONE
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).visibility = View.GONE
            helper.getView<AppCompatTextView>(R.id.tvUseDetail).setOnClickListener(null)
            helper.getView<AppCompatImageView>(R.id.imgUseDetail).setOnClickListener(null)
        }
    }

    /**
     * This is called only for coupons that must be received, with item being the same Coupon as
     * the receiver. The button text depends on the adapter status, on the item's lock flag and on
     * whether the view model has recorded the couponID.
     */
    private fun Coupon.bindUseState(helper: BaseViewHolder, item: Coupon) {
        helper.getView<View>(R.id.tvUse).visibility = View.VISIBLE
        // For status "3" the text and colours change and taps are ignored.
        if (status == "3") {
            helper.getView<View>(R.id.tvUse).setOnClickListener { }
            helper.getView<View>(R.id.couponView).setOnClickListener { }
            helper.getView<AppCompatTextView>(R.id.tvUse).text =
                mContext.getString(R.string.coupon_has_expire)
            // A background colour of 0 is transparent, which also drops any drawable a recycled
            // button carried.
            helper.getView<AppCompatTextView>(R.id.tvUse).setBackgroundColor(0)
            helper.getView<AppCompatTextView>(R.id.tvUse).setTextColor(
                ContextCompat.getColor(
                    mContext, R.color.color_777777
                )
            )
        } else if (status == "2") {
            // A locked coupon under status "2" shows the lock label instead of the used label.
            if (item.lock == true) {
                helper.getView<AppCompatTextView>(R.id.tvUse).text =
                    mContext.getString(R.string.coupon_has_lock)
            } else {
                helper.getView<AppCompatTextView>(R.id.tvUse).text =
                    mContext.getString(R.string.coupon_has_used)
            }
            helper.getView<AppCompatTextView>(R.id.tvUse).setBackgroundColor(0)
            helper.getView<AppCompatTextView>(R.id.tvUse).setTextColor(
                ContextCompat.getColor(
                    mContext, R.color.color_777777
                )
            )
            helper.getView<View>(R.id.tvUse).setOnClickListener {
                val trackList = arrayListOf<String>()
                // The tracking list holds one entry: the activity id after emptyToNA.
                trackList.add(activityID.emptyToNA())
                // The adapter's context must be a BaseActivity, or this cast throws when the user
                // taps.
                DealTrack.discountClick(
                    mContext as BaseActivity, trackList, "优惠券"
                )
                // A null couponID returns from the lambda after tracking, so the listener is not
                // called.
                couponUseListener?.onUserClick(item.couponID ?: return@setOnClickListener)
            }
            helper.getView<View>(R.id.couponView).setOnClickListener {
                val trackList = arrayListOf<String>()
                trackList.add(activityID.emptyToNA())
                DealTrack.discountClick(
                    mContext as BaseActivity, trackList, "优惠券"
                )
                couponUseListener?.onUserClick(item.couponID ?: return@setOnClickListener)
            }
        } else {
            // With no view model the safe call yields null, and the == true comparison turns that
            // into false.
            val isHasReceive = mViewModel?.mHasUseCouponList?.contains(item.couponID) == true
            // Example: with status "" and couponStatus false, and the couponID not in the list,
            // the button is the red use button. Status "1" has already set couponStatus to true,
            // so it always takes the grey branch.
            if (couponStatus == false && isHasReceive == false) {
                helper.getView<AppCompatTextView>(R.id.tvUse).text =
                    mContext.getString(R.string.coupon_use)
                helper.getView<AppCompatTextView>(R.id.tvUse)
                    .setBackgroundResource(R.drawable.btn_add_cart_bg_red)
                helper.getView<AppCompatTextView>(R.id.tvUse)
                    .setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
                Log.e("text", "领取 test")

            } else {
                // The lock label appears here only for status "1". Every other status reaching
                // this point shows coupon_has_use.
                if (status == "1" && item.lock == true) {
                    helper.getView<AppCompatTextView>(R.id.tvUse).text =
                        mContext.getString(R.string.coupon_has_lock)
                } else {
                    helper.getView<AppCompatTextView>(R.id.tvUse).text =
                        mContext.getString(R.string.coupon_has_use)
                }

                helper.getView<AppCompatTextView>(R.id.tvUse)
                    .setBackgroundResource(R.drawable.range_color_777777_bg)
                helper.getView<AppCompatTextView>(R.id.tvUse).setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.color_777777
                    )
                )
            }
            // The listeners are attached in both the red and the grey case, so a grey button still
            // sends tracking and forwards the tap.
            helper.getView<View>(R.id.tvUse).setOnClickListener {
                val trackList = arrayListOf<String>()
                trackList.add(activityID.emptyToNA())
                DealTrack.discountClick(
                    mContext as BaseActivity, trackList, "优惠券"
                )
                couponUseListener?.onUserClick(item.couponID ?: return@setOnClickListener)
            }

            helper.getView<View>(R.id.couponView).setOnClickListener {
                val trackList = arrayListOf<String>()
                trackList.add(activityID.emptyToNA())
                DealTrack.discountClick(
                    mContext as BaseActivity, trackList, "优惠券"
                )
                couponUseListener?.onUserClick(item.couponID ?: return@setOnClickListener)
            }
        }
    }

    private fun setUseBtnState(
        helper: BaseViewHolder,
        item: Coupon
    ) {
        // This path is for coupons that need no receiving. With hasGoods, a red select_goods
        // button opens the promotion goods. Otherwise the button shows the default tips text with
        // no background and swallows taps.
        helper.getView<AppCompatTextView>(R.id.tvUse).visibility = View.VISIBLE
        helper.getView<View>(R.id.couponView).setOnClickListener {
            val trackList = arrayListOf<String>()
            trackList.add(item.activityID.emptyToNA())
            DealTrack.discountClick(
                mContext as BaseActivity, trackList, "优惠券"
            )
        }
        if (item.hasGoods) {
            helper.getView<AppCompatTextView>(R.id.tvUse).text =
                mContext.getString(R.string.select_goods)
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_db322e))
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setBackgroundResource(R.drawable.btn_add_cart_bg_red)
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setOnClickListener {
                    // The tap does nothing when activityID is null.
                    item.activityID?.run {
                        couponUseListener?.onShowPromotionGoods(
                            item.couponFullName?.replace("\n","")?:"",
                            this
                        )
                    }
                }

        } else {
            helper.getView<AppCompatTextView>(R.id.tvUse).text =
                mContext.getString(R.string.coupon_default_tips)
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
            helper.getView<AppCompatTextView>(R.id.tvUse).background = null
            helper.getView<AppCompatTextView>(R.id.tvUse).setOnClickListener { }
        }
        helper.getView<View>(R.id.couponView).setOnClickListener { }
    }

    private fun bindRightView(
        helper: BaseViewHolder, gift: MutableList<GiftItem>, giftText: String?
    ) {
        // This card path has no amount, so the price and discount views are hidden and the gift
        // icon takes their place.
        helper.setVisible(R.id.tvPrice, false)
        helper.setVisible(R.id.tvPriceUnit, false)
        helper.setVisible(R.id.tvDiscount, false)
        helper.setVisible(R.id.tvDiscountUnit, false)
        helper.setVisible(R.id.giftIcon, true)

        var size = gift.size
        val img1 = helper.getView<AppCompatImageView>(R.id.img1)
        val img2 = helper.getView<AppCompatImageView>(R.id.img2)
        val img3 = helper.getView<AppCompatImageView>(R.id.img3)
        val tvGiftTips = helper.getView<TextView>(R.id.tvGiftTips)
        val imgGiftTips = helper.getView<AppCompatImageView>(R.id.imgGiftTips)
        //图片布局
        val imgLayout = helper.getView<View>(R.id.imgLayout)
        // The tip text is updated only when there is at least one gift. With none, the row is
        // hidden below and the view keeps its old text.
        if (size > 0) {
            tvGiftTips.text = giftText ?: ""
        }

        // Capped at three images. Example: 5 gifts show gifts 1 to 3, while onShowGift still
        // receives all 5.
        if (size > 3) size = 3
        // Each case sets the visibility of all three images. For example, a recycled row that
        // showed three gifts and now binds one hides the other two.
        when (size) {
            1 -> {
                imgLayout.visibility = View.VISIBLE
                img1.visibility = View.VISIBLE
                img2.visibility = View.GONE
                img3.visibility = View.GONE
                tvGiftTips.visibility = View.VISIBLE
                imgGiftTips.visibility = View.VISIBLE
                Glide.with(img1.context)
                    .load(gift[0].giftPic)
                    .into(img1)
            }
            2 -> {
                imgLayout.visibility = View.VISIBLE
                img1.visibility = View.VISIBLE
                img2.visibility = View.VISIBLE
                img3.visibility = View.GONE
                tvGiftTips.visibility = View.VISIBLE
                imgGiftTips.visibility = View.VISIBLE
                Glide.with(img1.context)
                    .load(gift[0].giftPic)
                    .into(img1)
                Glide.with(img1.context)
                    .load(gift[1].giftPic)
                    .into(img2)
            }
            3 -> {
                imgLayout.visibility = View.VISIBLE
                img1.visibility = View.VISIBLE
                img2.visibility = View.VISIBLE
                img3.visibility = View.VISIBLE
                tvGiftTips.visibility = View.VISIBLE
                imgGiftTips.visibility = View.VISIBLE
                Glide.with(img1.context)
                    .load(gift[0].giftPic)
                    .into(img1)
                Glide.with(img1.context)
                    .load(gift[1].giftPic)
                    .into(img2)
                Glide.with(img1.context)
                    .load(gift[2].giftPic)
                    .into(img3)
            }
            else -> {
                // With zero gifts the whole row is hidden; the views inside keep their last state.
                imgLayout.visibility = View.GONE
            }
        }

        // The listener is attached even when the row is hidden.
        imgLayout.setOnClickListener {
            couponUseListener?.onShowGift(gift)
        }
    }

    private fun Coupon.bindCouponView(helper: BaseViewHolder) {
        // A null or empty amount falls back to the gift icon, with no price or discount text.
        if (!couponAmount.isNullOrEmpty())
        {
            // An isDiscount of null counts as a price coupon.
            if (isDiscount == true) {//折扣券
                helper.getView<TextView>(R.id.tvDiscount).text = couponAmount.toString()
                helper.setVisible(R.id.tvDiscount, true)
                helper.setVisible(R.id.tvDiscountUnit, true)
                helper.setVisible(R.id.tvPrice, false)
                helper.setVisible(R.id.tvPriceUnit, false)
                helper.setVisible(R.id.giftIcon, false)
            } else {
                helper.setVisible(R.id.giftIcon, false)
                helper.setVisible(R.id.tvDiscount, false)
                helper.setVisible(R.id.tvDiscountUnit, false)
                helper.setVisible(R.id.tvPrice, true)
                helper.setVisible(R.id.tvPriceUnit, true)
                //字体大小
                if (couponAmount.length >= 4) {
                    helper.getView<TextView>(R.id.tvPrice).text = couponAmount.toString()
                    helper.getView<TextView>(R.id.tvPrice)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                } else {
                    helper.getView<TextView>(R.id.tvPrice).text = couponAmount.toString()
                    helper.getView<TextView>(R.id.tvPrice)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
                }
            }
        }
        else
        {
            helper.setVisible(R.id.giftIcon, true)
            helper.setVisible(R.id.tvDiscount, false)
            helper.setVisible(R.id.tvDiscountUnit, false)
            helper.setVisible(R.id.tvPrice, false)
            helper.setVisible(R.id.tvPriceUnit, false)
        }
    }

    /**
     * Applies one of two palettes to the same coupon-card views. Because holders are recycled,
     * every bind that is not greyed must pass false to undo an earlier grey. Only the true branch
     * restyles tvUse; with false, its look comes from bindUseState or setUseBtnState.
     */
    private fun setCouponUIState(helper: BaseViewHolder, isExpire: Boolean) {
        if (isExpire) {
            helper.setTextColor(
                R.id.tvUseDetail, ContextCompat.getColor(mContext, R.color.text_01_999999)
            )
            helper.getView<TextView>(R.id.tvTitle)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            helper.getView<TextView>(R.id.tvSubtitle)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            helper.getView<AppCompatImageView>(R.id.imgUseDetail)
                .setSvgImageResource(R.drawable.svg_icon_arrow_right, R.color.text_01_999999)
            helper.getView<TextView>(R.id.tvPrice)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            helper.getView<AppCompatImageView>(R.id.tvPriceUnit)
                .setSvgImageResource(R.drawable.svg_icon_price_unit, R.color.text_01_999999)
            helper.getView<TextView>(R.id.tvDiscount)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            helper.getView<TextView>(R.id.tvDiscountUnit)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            // The grey state uses a rounded drawable, while the false branch sets a plain colour
            // in its place.
            helper.getView<ConstraintLayout>(R.id.couponView)
                .setBackgroundResource(R.drawable.bg_e6e6e6_radius_4)
            helper.getView<AppCompatTextView>(R.id.tvUse).setBackgroundColor(0)
            helper.getView<AppCompatTextView>(R.id.tvUse)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))

            // In grey mode the type tag gets a tinted SVG flag. The false branch replaces it with
            // a solid background colour.
            helper.getView<TextView>(R.id.tvType)
                .setSvgImageResource(R.drawable.svg_coupon_flag, R.color.text_01_999999)
            helper.getView<AppCompatTextView>(R.id.tvType)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_01_999999))
            helper.getView<AppCompatImageView>(R.id.giftIcon)
                .setSvgImageResource(R.drawable.svg_icon_gift, R.color.text_01_999999)
            helper.setTextColor(
                R.id.tvPromotionGoods, ContextCompat.getColor(mContext, R.color.text_01_999999)
            )
            helper.getView<AppCompatImageView>(R.id.imgPromotionGoods)
                .setSvgImageResource(R.drawable.svg_icon_arrow_right, R.color.text_01_999999)
        } else {
            helper.getView<ConstraintLayout>(R.id.couponView)
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_fff3e1))
            helper.getView<TextView>(R.id.tvTitle)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
            helper.getView<TextView>(R.id.tvSubtitle)
                .setTextColor(ContextCompat.getColor(mContext, R.color.text_03_333333))
            helper.getView<TextView>(R.id.tvType)
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_c89922))
            helper.getView<TextView>(R.id.tvType)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_fff3e1))
            helper.getView<TextView>(R.id.tvPrice)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))

            helper.getView<AppCompatImageView>(R.id.tvPriceUnit)
                .setSvgImageResource(R.drawable.svg_icon_price_unit, R.color.color_c89922)
            helper.getView<TextView>(R.id.tvDiscount)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
            helper.getView<TextView>(R.id.tvDiscountUnit)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_c89922))
            helper.setTextColor(
                R.id.tvUseDetail, ContextCompat.getColor(mContext, R.color.text_03_333333)
            )
            helper.getView<AppCompatImageView>(R.id.imgUseDetail)
                .setSvgImageResource(R.drawable.svg_icon_arrow_right, R.color.text_03_333333)
            helper.setTextColor(
                R.id.tvPromotionGoods, ContextCompat.getColor(mContext, R.color.text_03_333333)
            )
            helper.getView<AppCompatImageView>(R.id.imgPromotionGoods)
                .setSvgImageResource(R.drawable.svg_icon_arrow_right, R.color.text_03_333333)
            helper.getView<AppCompatImageView>(R.id.giftIcon)
                .setSvgImageResource(R.drawable.svg_icon_gift, R.color.color_c89922)
        }
    }
}
