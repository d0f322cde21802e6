/*
 * Frame that inflates a gift section layout and fills its contentsLin container with one inflated
 * row per GiftGoodItem. Assigning contents rebuilds the rows, and hasGift toggles the tip text and
 * the arrow. Each row shows the gift name with an optional quantity and type, and a tap opens the
 * goods detail page for its giftID.
 */
package com.obmetia.cdflehu.deal.module.cart.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.deal.R

class CartGiftView : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    var contents: List<GiftGoodItem>? = null
        set(value) {
            field = value
            setContents()
        }

    /**
     * These findViewById calls are typed non-null, which holds because initView inflates the
     * layout in every constructor before any setter can run.
     */
    var hasGift: Boolean = false
        set(value) {
            field = value
            if (hasGift) {
                findViewById<TextView>(R.id.tipsTv).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.arrowImg).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tipsTv).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.arrowImg).visibility = View.GONE
            }
        }

    fun initView() {
        // attachToRoot true adds the layout to this frame, and the later findViewById calls on
        // this view depend on that.
        LayoutInflater.from(context).inflate(R.layout.cart_goods_detail_item_gift, this, true)
        // contents is still null here, so this hides and empties the container until data arrives.
        setContents()
        findViewById<LinearLayout>(R.id.contentsLin).setOnClickListener {

        }
    }

    private fun setContents() {
        if (contents.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.contentsLin).visibility = View.GONE
            findViewById<LinearLayout>(R.id.contentsLin).removeAllViews()
        } else {
            findViewById<LinearLayout>(R.id.contentsLin).visibility = View.VISIBLE
            // Removing the old rows first keeps repeated assignments from stacking duplicates.
            findViewById<LinearLayout>(R.id.contentsLin).removeAllViews()
            contents!!.forEach { item ->
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.cart_goods_detail_item_gift_item, null, false)
                // For example, num 3 shows x3, while a zero or negative count hides the label.
                if (item.num > 0) {
                    inflate.findViewById<AppCompatTextView>(R.id.tvGoodsNum).text = "x${item.num}"
                    inflate.findViewById<AppCompatTextView>(R.id.tvGoodsNum).visibility =
                        View.VISIBLE
                } else {
                    inflate.findViewById<AppCompatTextView>(R.id.tvGoodsNum).visibility = View.GONE
                }
                inflate.findViewById<AppCompatTextView>(R.id.tvGiftName).text = item.goodsName
                // A null or blank type leaves whatever text the row layout defines.
                if (!item.giftType.isNullOrBlank()) {
                    inflate.findViewById<AppCompatTextView>(R.id.tvGiftType).text = item.giftType
                }
                inflate.setOnClickListener {
                    // A null giftID makes the tap do nothing.
                    item.giftID?.let {
                        Navigation.toGoodsDetailPage(it)
                    }
                }
                findViewById<LinearLayout>(R.id.contentsLin).addView(inflate)
            }
        }
    }
}
