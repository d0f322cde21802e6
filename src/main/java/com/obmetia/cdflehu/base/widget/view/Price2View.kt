/*
 * Shows a price and an optional buy price with its unit icon and tip text, placing the buy price
 * either under the price or to its right. initView inflates one layout that holds both placements,
 * and the buyPrice setter then shows one group and hides the other based on the current string
 * lengths. Because that choice reads price and buyPriceText when buyPrice is assigned, set those
 * two first; changing them later does not move the buy price. Color and tip text go to both
 * groups, so whichever group is shown matches.
 */
package com.obmetia.cdflehu.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.setSvgImageResource

class Price2View : ConstraintLayout {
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

    var price: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvPrice)?.text = value
        }


    var buyPrice: String = ""
        set(value) {
            field = value
            // Short content stays under the price when price is under 4 chars and either buyPrice
            // is under 4 or the tip is 2 chars or fewer. For example, price "99", buyPrice "12.50"
            // and tip "VIP" go to the right, while a 2-char tip keeps them under the price.
            if (price.length<4 && (buyPrice.length<4 || buyPriceText.length<=2)) {
                //字符较少时，显示到底部
                findViewById<TextView>(R.id.tvBuyPrice2).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.imgBuyPrice2).visibility = View.GONE
                findViewById<TextView>(R.id.tvBuyPriceTips2).visibility = View.GONE
                // A blank buyPrice hides the whole under-price group; the right-side group was
                // already hidden above.
                if (!buyPrice.isBlank()) {
                    findViewById<TextView>(R.id.tvBuyPriceText)?.text = buyPrice
                    findViewById<TextView>(R.id.tvBuyPriceText).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imgBuyPrice).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvBuyPriceTips).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvBuyPriceText).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imgBuyPrice).visibility = View.GONE
                    findViewById<TextView>(R.id.tvBuyPriceTips).visibility = View.GONE
                }
            } else {//大于三个字符时，显示到右侧；
                if (!buyPrice.isBlank()) {
                    findViewById<TextView>(R.id.tvBuyPrice2)?.text = buyPrice
                    findViewById<TextView>(R.id.tvBuyPrice2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imgBuyPrice2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvBuyPriceTips2).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvBuyPrice2).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imgBuyPrice2).visibility = View.GONE
                    findViewById<TextView>(R.id.tvBuyPriceTips2).visibility = View.GONE
                }
                //同时隐藏底部View
                findViewById<TextView>(R.id.tvBuyPriceText).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.imgBuyPrice).visibility = View.GONE
                findViewById<TextView>(R.id.tvBuyPriceTips).visibility = View.GONE
            }
        }

    var buyPriceText: String = ""
        set(value) {
            // Written to both tip views without re-running the placement check in buyPrice.
            field = value
            findViewById<TextView>(R.id.tvBuyPriceTips).text = buyPriceText
            findViewById<TextView>(R.id.tvBuyPriceTips2).text = buyPriceText
        }


    /**
     * Holds a color resource id; the default is only stored, so the views keep the layout's colors
     * until this is assigned.
     */
    var buyPriceTextColor: Int = R.color.color_c89922
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.imgBuyPrice2).setSvgImageResource(R.drawable.svg_icon_price_unit, value)
            findViewById<AppCompatImageView>(R.id.imgBuyPrice).setSvgImageResource(R.drawable.svg_icon_price_unit, value)
            findViewById<TextView>(R.id.tvBuyPriceText).setTextColor(ContextCompat.getColor(context, value))
            findViewById<TextView>(R.id.tvBuyPriceTips).setTextColor(ContextCompat.getColor(context, value))
            findViewById<TextView>(R.id.tvBuyPrice2).setTextColor(ContextCompat.getColor(context, value))
            findViewById<TextView>(R.id.tvBuyPriceTips2).setTextColor(ContextCompat.getColor(context, value))
        }



    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.price_buyprice_view, this, true)
        // Runs after the property initializers but before any setter, so buyPriceText is still
        // empty here.
        findViewById<TextView>(R.id.tvBuyPriceTips).text = buyPriceText
        findViewById<TextView>(R.id.tvBuyPriceTips2).text = buyPriceText
    }
}
