/*
 * Custom FrameLayout that inflates a merchant header layout and fills it from a Merchant. It shows
 * two names, a cover picture and an optional logo loaded with Glide, and a history label whose
 * visibility follows a private flag. Each constructor calls initView, which inflates and then
 * calls updateData. Because merchant is still null at that point, nothing is filled until the
 * merchant property is assigned, and its setter runs updateData again.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.utils.widget.ImageFilterView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.merchant.bean.Merchant

class MerchantHeaderView : FrameLayout {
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
     * Defaults to false, so each data refresh hides tvHistory unless setHistory(true) was called
     * first.
     */
    private var isHistory: Boolean = false

    /**
     * Updates the label right away, whether or not a merchant has been set.
     */
    private fun setHistory(value: Boolean) {
        isHistory = value
        if (isHistory) {
            findViewById<TextView>(R.id.tvHistory).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvHistory).visibility = View.GONE
        }
    }

    var merchant: Merchant? = null
        set(value) {
            if (value == null) {
                return
            }
            field = value
            updateData()
        }

    fun initView() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_merchant_header, this, true)

        updateData()
    }

    private fun updateData() {
        // Does nothing while merchant is null, as it is during the call from initView.
        merchant?.let { merchant ->
            findViewById<TextView>(R.id.tvMerchantName).text = merchant.name
            findViewById<TextView>(R.id.tvMerchantFullName).text = merchant.fullName

            Glide.with(context)
                .load(merchant.pic)
                .placeholder(R.drawable.svg_icon_cover_default)
                .into(findViewById<ImageFilterView>(R.id.imgMerchant))

            // The logo is hidden first so that a merchant without a logo does not keep showing the
            // previous merchant's logo.
            findViewById<AppCompatImageView>(R.id.imgLogo).visibility = View.GONE
            merchant.logo?.let {
                findViewById<AppCompatImageView>(R.id.imgLogo).visibility = View.VISIBLE
                Glide.with(context)
                    .load(it)
                    .into(findViewById<AppCompatImageView>(R.id.imgLogo))
            }

            // The history flag is reapplied on each refresh, so it stays in sync with the latest
            // setHistory value.
            if (isHistory) {
                findViewById<TextView>(R.id.tvHistory).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tvHistory).visibility = View.GONE
            }
        }
    }
}
