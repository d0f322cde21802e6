/*
 * Binds a merchant header row in the cart list. It shows the merchant name and works out the
 * merchant's select-all state from the view model. It stores that state in
 * AddCartHistoryManager.mSelectedGoods under the merchant ID and draws the check icon. The icon's
 * tag holds the bound state, and tapping the icon asks the listener to flip it. Tapping the row
 * opens the gift-selection dialog, at most once per 800 ms.
 */
package com.obmetia.cdflehu.deal.module.cart.adapter.vh

import android.view.View
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.common.AddCartHistoryManager
import com.obmetia.cdflehu.deal.module.cart.adapter.ItemClickListener
import com.obmetia.cdflehu.deal.module.cart.bean.CartGoodsItem
import com.obmetia.cdflehu.deal.module.cart.bean.CartListSectionEntity
import com.obmetia.cdflehu.deal.module.cart.vm.CartViewModel
import com.obmetia.cdflehu.deal.module.goods.view.GoodsNumView

class MerchantVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.tag = false
    }

    fun bindData(position: Int, item: CartListSectionEntity?, listener: ItemClickListener?, mViewModel: CartViewModel) {
        itemView.findViewById<TextView>(R.id.tvTitleName)?.let {
            it.text = item?.merchant?.merchantName
        }

        // A missing merchant gives an empty ID, which is still used for the lookup and for the map
        // write.
        val merchantID = item?.merchant?.merchantID ?: ""
        var isSelected = mViewModel.isMerchantSelected(merchantID)
        // A selected merchant is shown as unselected when any stock-limited item (limitStock above
        // 0) asks for more than is available. For example, quantity 3 with availableStock 2 clears
        // the selection.
        if (isSelected) {
            //如果有选中的，里面有超限的，那么取消选中状态
            item?.merchant?.itemList?.forEach { g ->
                if (g.limitStock > 0) {
                    if (g.quantity > g.availableStock) {
                        isSelected = false
                    }
                }
            }
        }
        AddCartHistoryManager.mSelectedGoods[merchantID] = isSelected
        // No goods item is passed, so the stock checks in setCheckboxState read 0 and a tap always
        // goes to onSelectedChange. Because isDisable is false, the icon is drawn filled or empty
        // and never in the disabled style.
        setCheckboxState(null, listener, false, isSelected, position)

        itemView.findViewById<View>(R.id.gap)?.let {
            if (position == 0) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val currTime = System.currentTimeMillis()
                val lastClickTime = itemView.getLastClickTime()
                // A tap within 800 ms of the last accepted tap is ignored. The time of that tap is
                // stored on the view itself.
                if (currTime - lastClickTime > 800 || itemView is Checkable) { // 未被点击状态可点击
                    itemView.setLastClickTime(currTime)
                    listener?.showGiftSelectedDialog(item?.merchant?.merchantID, item?.merchant?.useGift, item?.merchant?.merchantGiftList)
                }
            }
        })

        val size = item?.merchant?.merchantGiftList?.size ?: 0
        // The footer divider is 15 dp under merchants with at least one gift and 5 dp otherwise.
        itemView.findViewById<View>(R.id.footDiver).layoutParams.height = if (size > 0) getDp(15) else getDp(5)
    }

    /**
     * 设置checkbox的选中状态
     */
    private fun setCheckboxState(cartGoodsItem: CartGoodsItem? = null, listener: ItemClickListener?, isDisable: Boolean, isSelected: Boolean, position: Int) {

        itemView.findViewById<AppCompatImageView>(R.id.checkBox)?.apply {
            tag = isSelected
            setOnClickListener {
                try {
                    if (cartGoodsItem?.stock ?: 0 > 0 && cartGoodsItem?.availableStock ?: 0 <= 0) {
                        itemView.context.getString(R.string.over_limit_tips).showToast(itemView.context)
                        //超限的情况下，点击checkbox，数量还是置为1
                        itemView.findViewById<GoodsNumView>(R.id.goodNumView).num = 1
                    } else {
                        // Reads the tag set at bind time, so a selected icon asks for false and an
                        // unselected one asks for true.
                        listener?.onSelectedChange(position, !((it.tag ?: false) as Boolean))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // An item that has stock but no available stock keeps the icon tappable, so the
            // over-limit toast can still appear.
            if (cartGoodsItem?.stock ?: 0 > 0 && cartGoodsItem?.availableStock ?: 0 <= 0) {
                isEnabled = true
            } else {
                isEnabled = !isDisable
            }
            if (!isDisable) {
                if (isSelected) {
                    setSvgImageResource(R.drawable.svg_icon_circle_fill)
                } else {
                    setSvgImageResource(R.drawable.svg_icon_circle)
                }
            } else {
                setSvgImageResource(R.drawable.svg_icon_circle_disable)

            }
            // A purchase mode type of "-1" enables the icon whatever the earlier branches decided.
            if (cartGoodsItem?.purchaseType?.purchaseModeType == "-1") {
                isEnabled = true
            }
        }
    }
}
