/*
 * Displays an amount as a text view beside a tinted SVG icon, with an optional strike-through bar,
 * all inflated from one layout into this ConstraintLayout. Every constructor runs init, which
 * binds the three child views and applies the XML attributes, so the setters and the text property
 * work once construction finishes. Text size, color and strike visibility can then be changed at
 * runtime, and setTextColor recolors the icon together with the text.
 */
package com.obmetia.cdflehu.base.widget.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.setSvgImageResource

class AmountTextView : ConstraintLayout {
    /**
     * Every constructor takes a non-null AttributeSet because init reads styled attributes from
     * it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context, attrs)
    }

    lateinit var tvPrice: TextView
    lateinit var img: AppCompatImageView
    lateinit var viewStrike: View

    /**
     * The initializer sets the field without running the setter; init then copies it to tvPrice,
     * and later assignments go straight to tvPrice.
     */
    var text: CharSequence? = ""
        set(value) {
            field = value
            tvPrice.text = value
        }

    private fun init(context: Context, attrs: AttributeSet) {
        val view = inflate(context, R.layout.layout_amount_item_layout, this)
        tvPrice = view.findViewById(R.id.tvPrice)
        img = view.findViewById(R.id.img)
        viewStrike = view.findViewById(R.id.strike)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmountTextView)
        tvPrice.setTextAppearance(
            context,
            typedArray.getResourceId(R.styleable.AmountTextView_amountTextStyle, 0)
        )
        // Applied after the text appearance, so amountTextColor, or the default color, replaces
        // any color that style sets.
        tvPrice.setTextColor(
            typedArray.getColor(
                R.styleable.AmountTextView_amountTextColor,
                ContextCompat.getColor(context, R.color.text_03_333333)
            )
        )
        // The icon color is read as a resource id rather than a color value, matching the color
        // resource id that setTextColor also passes here.
        img.setSvgImageResource(
            R.drawable.svg_icon_amount,
            typedArray.getResourceId(
                R.styleable.AmountTextView_amountIconColor,
                R.color.text_03_333333
            )
        )
        typedArray.recycle()
        tvPrice.text = text
    }

    /**
     * 是否显示中划线
     */
    fun setCenterStrike(mReset: Boolean = true) {
        viewStrike.visibility = if (mReset) View.VISIBLE else View.GONE
    }

    /**
     * 设置字号,单位dp
     */
    fun setTextSize(size: Float) {
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    /**
     * 设置字体颜色，同时设置图标颜色
     * 颜色取自R.color
     */
    fun setTextColor(colorId:Int){
        // colorId must be a color resource id; the same id tints the icon, so the text and icon
        // stay matched.
        tvPrice.setTextColor(ContextCompat.getColor(context, colorId))
        img.setSvgImageResource(R.drawable.svg_icon_amount, colorId)
    }
}
