/*
 * A filter panel with optional minimum and maximum price fields and a wrapping group of merchant
 * chips built from a supplied list. The caller sets needPrice and listener, then calls setData
 * with the merchant list and a CategoryViewModel. Each chip reads its selected state from the view
 * model, and toggling a chip edits the view model filter's merchant list and map before notifying
 * the listener. Every price edit writes startPrice or endPrice into the same filter and reports
 * both fields. resetData empties both price fields and rebuilds the chips from the stored list, so
 * chip styles follow the view model's current selection.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.module.category.vm.CategoryViewModel
import com.obmetia.cdflehu.shopguide.module.search.bean.Merchant
import com.google.android.material.chip.ChipGroup

class ScreenMoreView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    var type: Int = 0
    /**
     * Shows or hides the two price inputs, the line between them and their tip together. Because
     * initView runs while this is still false, the price section starts hidden until the property
     * is set to true.
     */
    var needPrice: Boolean = false
        set(value) {
            field = value
            val priceVisibility = if (value) View.VISIBLE else View.GONE
            findViewById<EditText>(R.id.edtPriceMin).visibility = priceVisibility
            findViewById<EditText>(R.id.edtPriceMax).visibility = priceVisibility
            findViewById<View>(R.id.line).visibility = priceVisibility
            findViewById<TextView>(R.id.priceTips).visibility = priceVisibility
        }
    /**
     * Kept so resetData can rebuild the chips without the caller passing the list again.
     */
    private var merchantList: MutableList<Merchant>? = null
    var filter: SearchFilter? = null
    var viewModel: CategoryViewModel? = null
    var listener: SearchMoreListener? = null

    /**
     * A null or empty list hides both the merchant tip and the chip group. Otherwise the group is
     * emptied first, so repeated calls replace the chips: calling twice with three merchants
     * leaves three chips, not six.
     */
    private fun createMerchantView(merchantList: List<Merchant>?) {
        if (merchantList?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.merchantTips).visibility = View.VISIBLE
            findViewById<ChipGroup>(R.id.merchantChip).visibility = View.VISIBLE
            findViewById<ChipGroup>(R.id.merchantChip).removeAllViews()
            for (merchant in merchantList!!) {
                val tempView = TextView(context)
                tempView.setPadding(35.getDp(), 8.getDp(), 35.getDp(), 8.getDp())
                tempView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                tempView.maxLines = 1
                tempView.ellipsize = TextUtils.TruncateAt.END
                tempView.gravity = Gravity.CENTER
                tempView.text = merchant.merchantName
                tempView.layoutParams = ChipGroup.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = 10.getDp()
                }
                tempView.setTextColor(ContextCompat.getColor(context, R.color.text_03_333333))
                // The starting style comes from the view model. With no view model, every chip
                // starts with the unselected background and regular typeface.
                if (viewModel?.checkMerchantIsSelected(merchant.merchantID) == true) {
                    tempView.setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
                    tempView.typeface = FontUtils.getRobotoMediumTypeface(context)
                } else {
                    tempView.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
                    tempView.typeface = FontUtils.getRobotoRegularTypeface(context)
                }
                val tempV = tempView
                tempV.setOnClickListener {
                    // Ignore repeated clicks within 800 ms
                    val clickTime = System.currentTimeMillis()
                    // Uses the lastClickTime extension to throttle clicks. Clicks at 1000 ms and
                    // 1500 ms differ by 500, which is not above 800, so the second is ignored.
                    // Views that are Checkable skip the throttle.
                    if (clickTime - tempV.lastClickTime > 800 || tempV is Checkable) {
                        tempV.lastClickTime = clickTime
                        // The filter is created on demand so the merchant edits below have a
                        // target. With no view model, nothing is recorded, but the style still
                        // changes and the listener is still called.
                        if (viewModel?.filter == null) {
                            viewModel?.filter = SearchFilter()
                        }
                        // Whether the click selects or deselects depends on the view model's
                        // state, not on how the chip looks. The merchant list and map are edited
                        // together. If either collection is null on the filter, that edit is
                        // skipped.
                        if (viewModel?.checkMerchantIsSelected(merchant.merchantID) == true) {
                            tempV.setBackgroundResource(R.drawable.shape_f5f5f5_bg_radius_100)
                            tempV.typeface = FontUtils.getRobotoRegularTypeface(context)
                            viewModel?.filter?.merchantList?.remove(merchant.merchantID)
                            viewModel?.filter?.merchantMap?.remove(merchant.merchantID)
                        } else {
                            viewModel?.filter?.merchantList?.add(merchant.merchantID)
                            viewModel?.filter?.merchantMap?.put(
                                merchant.merchantID, merchant.merchantName
                            )
                            tempV.setBackgroundResource(R.drawable.shape_fdf2f4_bg_radius_100)
                            tempV.typeface = FontUtils.getRobotoMediumTypeface(context)
                        }
                        // Fires for both selecting and deselecting, with the same id and name
                        // either way.
                        listener?.onMerchantClick(merchant.merchantID, merchant.merchantName)
                    }
                }
                findViewById<ChipGroup>(R.id.merchantChip).addView(tempV)
            }
        } else {
            findViewById<TextView>(R.id.merchantTips).visibility = View.GONE
            findViewById<ChipGroup>(R.id.merchantChip).visibility = View.GONE
        }
    }

    private fun initView() {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // Passing true for attachToRoot makes the inflated views children of this layout, which is
        // why the findViewById calls on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.search_screen_more_view, this, true)
        findViewById<EditText>(R.id.edtPriceMin).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Stores the edited text as startPrice, then reports the current text of both fields,
            // so the listener always receives the pair.
            override fun afterTextChanged(s: Editable?) {
                if (viewModel?.filter == null) {
                    viewModel?.filter = SearchFilter()
                }
                viewModel?.filter?.startPrice = s.toString()
                listener?.onPriceChange(
                    findViewById<EditText>(R.id.edtPriceMin).text.toString(),
                    findViewById<EditText>(R.id.edtPriceMax).text.toString()
                )
            }
        })
        findViewById<EditText>(R.id.edtPriceMax).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (viewModel?.filter == null) {
                    viewModel?.filter = SearchFilter()
                }
                // Mirrors the minimum watcher, but stores the text as endPrice.
                viewModel?.filter?.endPrice = s.toString()
                listener?.onPriceChange(
                    findViewById<EditText>(R.id.edtPriceMin).text.toString(),
                    findViewById<EditText>(R.id.edtPriceMax).text.toString()
                )
            }
        })
        // needPrice still holds its default false here, because property initializers run before
        // the constructor body. This branch therefore hides the price views, and the needPrice
        // setter shows them later.
        if (needPrice) {
            findViewById<EditText>(R.id.edtPriceMin).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtPriceMax).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.priceTips).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.edtPriceMin).visibility = View.GONE
            findViewById<EditText>(R.id.edtPriceMax).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<TextView>(R.id.priceTips).visibility = View.GONE
        }
    }

    /**
     * Only non-blank stored prices are copied into the fields. A blank value leaves the field's
     * current text in place. Each setText fires that field's watcher, which writes the same value
     * back to the filter and calls onPriceChange.
     */
    fun setData(merchantList: MutableList<Merchant>?, viewModel: CategoryViewModel?) {
        this.merchantList = merchantList
        this.viewModel = viewModel
        createMerchantView(merchantList)
        if (viewModel != null && viewModel.filter != null && !viewModel.filter?.startPrice.isNullOrBlank()) {
            findViewById<EditText>(R.id.edtPriceMin).setText(viewModel.filter?.startPrice)
        }
        if (viewModel != null && viewModel.filter != null && !viewModel.filter?.endPrice.isNullOrBlank()) {
            findViewById<EditText>(R.id.edtPriceMax).setText(viewModel.filter?.endPrice)
        }
    }

    /**
     * Each setText("") fires its watcher, which sets the matching price to an empty string and
     * calls onPriceChange, so the listener is called twice. Merchant selections in the view model
     * are not cleared here, so the rebuilt chips keep their selected styles.
     */
    fun resetData() {
        findViewById<EditText>(R.id.edtPriceMin).setText("")
        findViewById<EditText>(R.id.edtPriceMax).setText("")
        createMerchantView(merchantList)
    }

    /**
     * onMerchantClick fires after every accepted chip toggle. onPriceChange fires after every text
     * change in either price field, including changes made by setData and resetData.
     */
    interface SearchMoreListener {
        fun onMerchantClick(merchantId: String, merchantName: String)
        fun onPriceChange(startPrice: String, endPrice: String)
    }

}
