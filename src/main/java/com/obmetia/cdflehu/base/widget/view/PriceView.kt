/*
 * A price widget built on ConstraintLayout: it inflates view_price and shows an HTML price text,
 * an optional buy-price label, a price-unit icon and a line. Every constructor ends in initView,
 * which inflates the layout and applies the current field values to the children. After that, each
 * property setter stores its value and pushes it straight to the matching child. The price text
 * can be replaced by a ready-made span through setPriceSpan. isShowLine and setShowBuyPrice only
 * toggle the visibility of the line and the buy-price label.
 */
package com.obmetia.cdflehu.base.widget.view

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.setSvgImageResource

/**
 * 价格显示ui
 */
class PriceView : ConstraintLayout {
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

    /**
     * Only records the last value given to setShowBuyPrice. initView never reads it, so until that
     * call the buy-price label keeps whatever visibility view_price declares.
     */
    private var isShowBuyPrice = false

    /**
     * 文案大小
     */
    var textSize = 18F
        set(value) {
            field = value
            // The unit is dip, so 18F shows as 18dp, and the text does not follow the system font
            // scale the way sp would.
            findViewById<TextView>(R.id.tvPrice)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }


    /**
     * 文案颜色
     */
    var textColor = R.color.text_03_333333
        set(value) {
            // textColor holds a color resource id, not a color int. The two text views resolve it
            // through ContextCompat, and the same id is handed to the unit icon, so all three
            // change together.
            field = value
            findViewById<TextView>(R.id.tvPrice)
                ?.setTextColor(ContextCompat.getColor(context, textColor))
            findViewById<TextView>(R.id.tvBuyPriceText)
                ?.setTextColor(ContextCompat.getColor(context, textColor))
            findViewById<AppCompatImageView>(R.id.icon)
                ?.apply {
                    setSvgImageResource(
                        R.drawable.svg_icon_price_unit,
                        textColor
                    )
                }
        }

    /**
     * 设置文案字体
     */
    var textStyle: Typeface = FontUtils.getRobotoMediumTypeface(context)
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvPrice)?.typeface = textStyle
        }

    /**
     * 设置购买文案字体
     */
    var buyTextStyle: Typeface = FontUtils.getRobotoBoldTypeface(context)
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvBuyPriceText)?.typeface = buyTextStyle
        }

    /**
     * 设置购买文字大小
     */
    var buyTextSize = 11F
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvBuyPriceText)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buyTextSize)
        }


    /**
     * 价格
     */
    var price = ""
        set(value) {
            field = value
            // The string is parsed as HTML, so markup in it changes how the price is rendered. It
            // also replaces any span set earlier through setPriceSpan.
            findViewById<TextView>(R.id.tvPrice)?.setText(Html.fromHtml(value))
        }

    /**
     * 购买价格文案
     */
    var buyPriceText = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvBuyPriceText)?.setText(value)
        }

    /**
     * 是否显示下划线
     */
    var isShowLine = true
        set(value) {
            field = value
            findViewById<View>(R.id.line).visibility = if (isShowLine) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    /**
     * 设置是否显示购买价文字样式
     */
    fun setShowBuyPrice(showBuyPrice: Boolean) {
        isShowBuyPrice = showBuyPrice
        if (showBuyPrice) {
            findViewById<TextView>(R.id.tvBuyPriceText).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvBuyPriceText).visibility = View.GONE
        }
    }

    fun isShowBuyPrice(): Boolean {
        return isShowBuyPrice
    }

    /**
     * 初始化ui
     */
    fun initView() {
        // Property initializers run before any constructor body, so the defaults read below are
        // already set. The custom setters do not fire for those defaults, which is why each value
        // is applied here by hand.
        LayoutInflater.from(context).inflate(R.layout.view_price, this, true)
        findViewById<TextView>(R.id.tvPrice)?.text = Html.fromHtml(price)
        findViewById<TextView>(R.id.tvPrice)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        findViewById<TextView>(R.id.tvBuyPriceText)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buyTextSize)
        findViewById<TextView>(R.id.tvPrice)
            ?.setTextColor(ContextCompat.getColor(context, textColor))
        findViewById<TextView>(R.id.tvBuyPriceText)
            ?.setTextColor(ContextCompat.getColor(context, textColor))
        findViewById<TextView>(R.id.tvBuyPriceText)
            ?.setTypeface(buyTextStyle)
        findViewById<TextView>(R.id.tvPrice)
            ?.setTypeface(textStyle)
        findViewById<AppCompatImageView>(R.id.icon)
            ?.apply {
                setSvgImageResource(
                    R.drawable.svg_icon_price_unit,
                    textColor
                )
            }
        findViewById<TextView>(R.id.tvBuyPriceText).text = buyPriceText
    }

    /**
     * 设置富文本价格 用来显示删除线或者下划线
     */
    fun setPriceSpan(priceSpan: SpannableString?) {
        // A null span leaves the current text as it is. A non-null span stays until price is set
        // again.
        priceSpan?.let { findViewById<TextView>(R.id.tvPrice).setText(it) }
    }

}
