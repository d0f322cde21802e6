/*
 * Binds one cart goods entry from a CartListSectionEntity into a RecyclerView row and wires the
 * row's taps back to an ItemClickListener. bindData reads selection and disabled state from
 * CartViewModel, fills the name, image, spec, purchase mode, stock notice, prices, dividers and
 * gift block, and then installs click handlers that build UpdateCartReq objects or call delete,
 * detail, specs and gift callbacks. Each tap handler skips taps that come within 800 ms of the
 * last recorded tap on that view. setCheckboxState draws the selection circle and sends toggles
 * through onSelectedChange. The holder is reused, so every bind sets visibility and listeners
 * again.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter.vh

import android.annotation.SuppressLint
import android.text.SpannableString
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.widget.view.PriceView
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.bean.UpdateCartReq
import com.obmetia.cdflehu.deal.module.cart.view.CartGiftView
import com.obmetia.cdflehu.deal.module.cart.view.GiftGoodItem
import com.obmetia.cdflehu.deal.module.cart.vm.CartViewModel
import com.obmetia.cdflehu.deal.module.goods.view.GoodsNumView

class GoodsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        // The root view's tag starts as false when the holder is created, and contentView's tag is
        // set back to false on every bind at the start of bindData.
        itemView.tag = false
    }
    @SuppressLint("SetTextI18n")
    fun bindData(position: Int, item: CartListSectionEntity?, listener: ItemClickListener?, mViewModel: CartViewModel, size: Int) {
        itemView.findViewById<View>(R.id.contentView)?.tag = false
        // Nothing is bound when the entry or its goodsItem is null, so a reused row keeps whatever
        // the previous bind put on it.
        item?.goodsItem?.let { cartGoods ->
            val goodsNumView = itemView.findViewById<GoodsNumView>(R.id.goodNumView)
            val cartGiftView = itemView.findViewById<CartGiftView>(R.id.cartGiftView)

            val stockShortage =mViewModel.checkIsDisable(cartGoods)

            // The selection key joins merchantID, goodsID and the purchase mode type with no
            // separator, so merchant "m1", goods "g2" and mode "1" give "m1g21". A selected item
            // still counts as unselected when its mode type is "-1", because the elvis result is
            // compared with "-1".
            var isSelected =  if(mViewModel.isSelected("${cartGoods.merchantID}${cartGoods.goodsID}"+(cartGoods.purchaseType?.purchaseModeType ?:"")) ){
                cartGoods.purchaseType?.purchaseModeType ?: "" != "-1"
            }else{
                 false
            }
            // A selected item is shown as unselected when a purchase limit exists and the quantity
            // exceeds availableStock, for example limitStock 2, quantity 3 and availableStock 2.
            if(isSelected && cartGoods.limitStock >0 && cartGoods.quantity > cartGoods.availableStock){
                isSelected = false
            }
            setCheckboxState(cartGoods,listener,stockShortage,isSelected,position)

            itemView.findViewById<View>(R.id.contentView).setOnLongClickListener {
                listener?.onItemLongClick(position)
                true
            }
            //商品名称
            val builder = StringBuilder()
            // Each brand name is added with a trailing space only when it is non-empty. Chinese
            // "A", an empty English name and goods "Lipstick" give "A Lipstick".
            builder.append(cartGoods.chineseBrandName.takeIf { !it.isNullOrEmpty() }?.let { "$it " } ?: "")
            builder.append(cartGoods.englishBrandName.takeIf { !it.isNullOrEmpty() }?.let { "$it " } ?: "")
            builder.append(cartGoods.goodsName)
            itemView.findViewById<TextView>(R.id.tvGoodsName).text = builder.toString()
            Glide.with(itemView.context)
                .load(cartGoods.smallPic)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(itemView.findViewById<ImageView>(R.id.imgGoods))
            // 检查Specs
            if (cartGoods.goodsSubName?.isBlank() == true) {
                itemView.findViewById<View>(R.id.tvSpecs).visibility = View.GONE
                itemView.findViewById<View>(R.id.tvArrowDown).visibility = View.GONE
                itemView.findViewById<View>(R.id.bgSpecs).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvSpecs).text = cartGoods.goodsSubName
                itemView.findViewById<View>(R.id.tvSpecs).visibility = View.VISIBLE

                // The arrow's width is set to 14 dp before its SVG icon is applied.
                itemView.findViewById<View>(R.id.tvArrowDown).layoutParams.width =14.getDp()

                itemView.findViewById<AppCompatImageView>(R.id.tvArrowDown).setSvgImageResource(R.drawable.svg_icon_arrow_down)
                itemView.findViewById<View>(R.id.tvArrowDown).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.bgSpecs).visibility = View.VISIBLE

                itemView.findViewById<View>(R.id.tvSpecs).visibility = View.VISIBLE
            }

            // 检查purchaseType
            if (cartGoods.purchaseType?.purchaseModeName.isNullOrEmpty()) {

                itemView.findViewById<View>(R.id.tvPurchase).visibility = View.GONE
                itemView.findViewById<View>(R.id.bgPurchase).visibility = View.GONE
                itemView.findViewById<View>(R.id.tvPurchaseArrowDown).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.tvPurchase).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.bgPurchase).visibility = View.VISIBLE

                // The down arrow appears only when there is more than one purchase type to switch
                // between.
                if ((cartGoods.purchaseTypeList?.size ?: 0) > 1) {
                    itemView.findViewById<View>(R.id.tvPurchaseArrowDown).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.tvPurchaseArrowDown).visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.tvPurchase).setText(cartGoods.purchaseType?.purchaseModeName)
            }
            // This listener is installed even when the purchase row is hidden. It opens the same
            // specs panel as the spec row.
            val bgPurchase = itemView.findViewById<View>(R.id.bgPurchase)
            bgPurchase.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    val currentTime = System.currentTimeMillis()
                    val lastClickTime = bgPurchase.getLastClickTime()
                    // Taps within 800 ms of the last recorded tap on this view are ignored. A
                    // Checkable view would skip this check.
                    if (currentTime - lastClickTime > 800L || bgPurchase is Checkable) {
                        bgPurchase.setLastClickTime(currentTime)

                        listener?.apply {
                            // The purchase mode type is passed twice and the current count twice,
                            // because nothing has changed yet when the panel opens. The final flag
                            // is true only for mode type "-1".
                            val updateCartReq = UpdateCartReq(cartGoods.cartID, cartGoods.goodsID,
                                cartGoods.merchantID,cartGoods.price,cartGoods?.purchaseType?.purchaseModeType,cartGoods?.purchaseType?.purchaseModeType,
                                goodsNumView.num,goodsNumView.num,cartGoods.stock,position,isSelected,cartGoods?.purchaseType?.purchaseModeType =="-1")
                            openSpecsPanel(updateCartReq)
                        }
                    }
                }
            })
            //购买数量
            goodsNumView.fastClickAble = true
            goodsNumView.canDel = true
            // These values are copied from the item on every bind, so a reused row never shows
            // another item's count or limits.
            goodsNumView.num = cartGoods.quantity
            goodsNumView.stock = cartGoods.stock
            goodsNumView.availableStock = cartGoods.availableStock
            goodsNumView.limitStock = cartGoods.limitStock.toInt()
            // Off-sale takes precedence over the shortage notice. It dims the image and sets the
            // counter's stock to -1.
            if(!cartGoods.onSale){
                itemView.findViewById<View>(R.id.tvStock).visibility= View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvStock).setText("商品已下架")
                itemView.findViewById<AppCompatImageView>(R.id.imgGoods).alpha = 0.2f
                goodsNumView.stock = -1
            }else if(cartGoods.stock < cartGoods.quantity){
                itemView.findViewById<View>(R.id.tvStock).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvStock).setText("库存不足")
                itemView.findViewById<AppCompatImageView>(R.id.imgGoods).alpha = 0.2f
            }else{
                itemView.findViewById<View>(R.id.tvStock).visibility= View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.imgGoods).alpha = 1f
            }
            //价格
            val priceView = itemView.findViewById<PriceView>(R.id.priceView)
            // The platform price row is shown only for a non-blank price. Its text comes from
            // getPriceHtml, and its label falls back to an empty string.
            if(!cartGoods.platFormPrice.isNullOrBlank()){
                priceView.visibility = View.VISIBLE
                priceView.textSize = 18f
                priceView.textStyle = FontUtils.getRobotoMediumTypeface(priceView.context)
                priceView.isShowLine = false
                priceView.setPriceSpan(getPriceHtml(cartGoods.platFormPrice))
                priceView.buyPriceText = cartGoods.platFormPriceText ?: ""
                priceView.setShowBuyPrice(true)
            }else{
                priceView.visibility = View.GONE
            }
            val buyPriceView = itemView.findViewById<PriceView>(R.id.buyPriceView)
            // isShowPayPrice is compared with true, so a null flag hides the pay price just like
            // false does.
            if(cartGoods.isShowPayPrice==true && !cartGoods.payPrice.isNullOrBlank()){
                buyPriceView.textSize = 13f
                buyPriceView.buyTextSize = 11f
                buyPriceView.buyTextStyle = FontUtils.getRobotoRegularTypeface(priceView.context)
                buyPriceView.textStyle = FontUtils.getRobotoBoldTypeface(buyPriceView.context)
                buyPriceView.isShowLine = false
                buyPriceView.textColor = R.color.color_c89922

                buyPriceView.buyPriceText = cartGoods.payPriceText ?: ""
                buyPriceView.setPriceSpan(getPriceHtml(cartGoods.payPrice))
                buyPriceView.setShowBuyPrice(true)

                buyPriceView.visibility = View.VISIBLE
            }else{
                buyPriceView.visibility = View.GONE
            }
            // Only the last row of the section shows the diver view and hides footDiver. Every
            // other row does the opposite.
            if(position == size -1){
                itemView.findViewById<View>(R.id.diver)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.footDiver)?.visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.diver)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.footDiver)?.visibility = View.VISIBLE
            }
            val deleteFrm = itemView.findViewById<View>(R.id.deleteFrm)
            deleteFrm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    val currentTime = System.currentTimeMillis()
                    val lastClickTime = deleteFrm.getLastClickTime()
                    if (currentTime - lastClickTime > 800L || deleteFrm is Checkable) {
                        deleteFrm.setLastClickTime(currentTime)

                        // A tap does nothing when cartID is null. The false argument marks a
                        // delete that came from this button, while the counter's onDelete passes
                        // true.
                        val cartID = cartGoods.cartID ?: return
                        listener?.delete(cartID,cartGoods.merchantID,position,cartGoods.goodsID,false,cartGoods.purchaseType?.purchaseModeType ?: "")
                    }
                }
            })
            val contentView = itemView.findViewById<View> (R.id.contentView)
            contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    val currentTime = System.currentTimeMillis()
                    val lastClickTime = contentView.getLastClickTime()
                    if (currentTime - lastClickTime > 800L || contentView is Checkable) {
                        contentView.setLastClickTime(currentTime)


                        // Items without a goodsID do not open the detail page.
                        cartGoods.goodsID ?: return
                        listener?.gotoDetailPage(cartGoods)
                    }
                }
            })

            val bgSpecs = itemView.findViewById<View>(R.id.bgSpecs)
            bgSpecs.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    val currentTime = System.currentTimeMillis()
                    val lastClickTime = bgSpecs.getLastClickTime()
                    if (currentTime - lastClickTime > 800L || bgSpecs is Checkable) {
                        bgSpecs.setLastClickTime(currentTime)

                        listener?.apply {
                            val updateCartReq = UpdateCartReq(cartGoods.cartID, cartGoods.goodsID,
                                cartGoods.merchantID,cartGoods.price,cartGoods?.purchaseType?.purchaseModeType,cartGoods?.purchaseType?.purchaseModeType,
                                goodsNumView.num,goodsNumView.num,cartGoods.stock,position,isSelected,cartGoods?.purchaseType?.purchaseModeType =="-1")
                            openSpecsPanel(updateCartReq)
                        }
                    }
                }
            })

            // The listener compares the item's quantity with goodsNumView.num and uses that value
            // instead of number. It writes the new count back into the item before calling
            // updateNum, so a repeated event with the same count sends no second request.
            // originNum is passed as the previous count.
            goodsNumView.mNumChangeListener = object : GoodsNumView.NumChangeListener {
                override fun onChange(
                    number: Int,
                    originNum: Int
                ) {
                    if(cartGoods.quantity != goodsNumView.num){
                        cartGoods.quantity = goodsNumView.num
                        listener?.apply {
                            val updateCartReq = UpdateCartReq(cartGoods.cartID, cartGoods.goodsID,
                                cartGoods.merchantID,cartGoods.price,cartGoods?.purchaseType?.purchaseModeType,cartGoods?.purchaseType?.purchaseModeType,
                                goodsNumView.num,originNum,cartGoods.stock,position,isSelected)
                            updateNum(updateCartReq)
                        }
                    }
                }

                // This is reached when the counter asks to delete the item. It does nothing
                // without a cartID.
                override fun onDelete() {
                    val cartId = cartGoods.cartID ?: return
                    listener?.delete(cartId,cartGoods.merchantID,position,cartGoods.goodsID,true,cartGoods?.purchaseType?.purchaseModeType ?: "")
                }
            }
            //赠品
            if(cartGoods.hasGift ==true || (cartGoods.giftItem?.size?:0 >0)){
                cartGiftView.visibility = View.VISIBLE
                cartGiftView.hasGift = cartGoods.hasGift?: false


                val items = ArrayList<GiftGoodItem>()
                cartGoods.giftItem?.forEach {
                    // Only one brand name is used, Chinese first, and the parts are joined without
                    // spaces: "B", "Cream" and "50ml" give "BCream50ml".
                    val brand = (it.chineseBrandName ?: it.englishBrandName ?: "") + (it.goodsName ?: "") + (it.goodsSubName ?: "")
                    items.add(GiftGoodItem(
                        brand,it.giftAmount,it.goodsID,it.giftType,it.brandNew
                    ))
                }
                // Text-only gift entries use amount 0, an empty goods ID, and the parent item's
                // brandNew value.
                cartGoods.goodsGWPText?.forEach {
                    items.add(GiftGoodItem(it.giftText,0,"",it.giftType,cartGoods.brandNew))
                }
                cartGiftView.contents = items
                cartGiftView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        val currentTime = System.currentTimeMillis()
                        val lastClickTime = cartGiftView.getLastClickTime()
                        if (currentTime - lastClickTime > 800L || (cartGiftView as View) is Checkable) {
                            cartGiftView.setLastClickTime(currentTime)
                            listener?.apply {
                                val merchantId = cartGoods.merchantID ?: ""
                                val goodsId = cartGoods.goodsID ?: ""
                                // When the item has no purchase mode type, the dialog gets "1"
                                // instead.
                                val purchaseType = cartGoods?.purchaseType?.purchaseModeType ?: "1"
                                showGiftGoodsDialog(merchantId,goodsId,purchaseType)
                            }
                        }
                    }
                })
            }else{
                cartGiftView.visibility = View.GONE
            }
        }
    }
    /**
     * 设置checkbox
     */
    private fun setCheckboxState(
        cartGoodsItem: CartGoodsItem?,
        listener: ItemClickListener?,
        stockShortage: Boolean,
        isSelected: Boolean,
        position: Int
    ) {
        // The check box's tag holds the selection state drawn at bind time, and the click handler
        // reads it to decide the toggle direction.
        val checkBox = itemView.findViewById<AppCompatImageView>(R.id.checkBox)
        checkBox?.tag =isSelected
        checkBox?.setOnClickListener{
            try{
                val availableStock = cartGoodsItem?.availableStock
                val stock = cartGoodsItem?.stock
                // Stock above zero with availableStock at or below zero is treated as over the
                // purchase limit. Such a tap shows a tip and resets the counter to 1 instead of
                // toggling. A null availableStock counts as 0.
                if((stock ?:0) > 0 && (availableStock?:0) <=0){
                    itemView.context?.getString(R.string.over_limit_tips).showToast(itemView.context)
                    itemView.findViewById<GoodsNumView>(R.id.goodNumView).num = 1
                }else{
                    // A missing tag counts as unselected, so the first tap requests selection. The
                    // tag itself is not flipped here, and only the next bind updates it.
                    var tag = it.tag ?: false
                    var v:Boolean  = !(tag as Boolean)
                    listener?.onSelectedChange(position,v)
                }
            }catch (e :Exception){
                // Any exception raised while handling the tap is printed and swallowed, so the tap
                // does nothing further.
                e.printStackTrace()
            }
        }
        // In the over-limit case the box stays enabled even when the item is disabled, so tapping
        // it can still show the tip. Otherwise it is enabled only when the item is not disabled.
        if((cartGoodsItem?.stock?:0) > 0 && (cartGoodsItem?.availableStock ?: 0) <=0){
            checkBox?.isEnabled= true
        }else{

            checkBox?.isEnabled = !stockShortage
        }

        // A disabled item always shows the disabled circle, whatever isSelected says.
        if(!stockShortage){
            if(isSelected){
                checkBox?.setSvgImageResource(R.drawable.svg_icon_circle_fill)
            }else{
                checkBox?.setSvgImageResource(R.drawable.svg_icon_circle)
            }
        }else{
                checkBox?.setSvgImageResource(R.drawable.svg_icon_circle_disable)
        }

        // Items with mode type "-1" are always enabled, after all the checks above have run.
        if(cartGoodsItem?.purchaseType?.purchaseModeType =="-1"){
            checkBox?.isEnabled = true
        }

    }

    /**
     * A null price gives a null span. Any other price is wrapped unchanged as a SpannableString.
     */
    private fun getPriceHtml(price: String?): SpannableString? {
        if(price == null){
            return null
        }
        return SpannableString(price)

    }


}
