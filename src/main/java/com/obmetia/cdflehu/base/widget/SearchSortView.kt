/*
 * A search-result toolbar built on ConstraintLayout that shows the current sort choice, a filter
 * entry, a "new goods" toggle and an optional promotion icon, and reports taps to a
 * SortClickListener. Each constructor inflates the layout through initView; after that, the
 * property setters find child views by id and restyle them. Tapping the sort label or arrow opens
 * the inner popup below the bar, and picking a row updates currentType and the label, dismisses
 * the popup and calls onSortClick. All taps go through singleClickListener, which drops quick
 * repeats and reports every click to SensorsData tracking.
 */
package com.obmetia.cdflehu.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.base.util.setSvgImageResource
import com.obmetia.cdflehu.resource.FontManager
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * 搜索结果页 排序 ui
 */
class SearchSortView : ConstraintLayout {



    /**
     * Each constructor ends in initView, so the inflated child views exist before any setter below
     * calls findViewById.
     */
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
     * Shows or hides the filter icon and its label together; initView applies the same rule using
     * the default of true.
     */
    var showFilterView = true
        set(value) {
            field = value
            if (value) {
                findViewById<AppCompatImageView>(R.id.imgScreen).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvScreen).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.imgScreen).visibility = View.GONE
                findViewById<TextView>(R.id.tvScreen).visibility = View.GONE
            }
        }

    /**
     * The field is stored first, so the isActivitySelected reset two lines down loads the
     * unchecked icon of the new bean. The icon is shown only for a non-null bean with a non-blank
     * activityIcon; onPromotionShow then gets activityName, or "" when it is null. A Glide failure
     * is printed and swallowed while the icon stays visible.
     */
    var activity: SearchActivityBean? = null
        set(value) {
            field = value
            isActivitySelected = false
            val show = value != null && !value.activityIcon.isNullOrBlank()
            if (show) {
                listener?.onPromotionShow(value?.activityName ?: "")
                findViewById<AppCompatImageView>(R.id.imgActivity).visibility = View.VISIBLE
                field = value
                try {
                    Glide.with(context).load(value?.activityIcon)
                        .into(findViewById<AppCompatImageView>(R.id.imgActivity))
                    Glide.with(context).load(value?.activityIcon).preload()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<AppCompatImageView>(R.id.imgActivity).visibility = View.GONE
            }
        }

    /**
     * Swaps the promotion image between activityIconChecked and activityIcon of the current bean
     * before storing the flag.
     */
    var isActivitySelected: Boolean = false
        set(value) {
            if (value) {
                Glide.with(context).load(activity?.activityIconChecked).into(
                    findViewById<AppCompatImageView>(R.id.imgActivity)
                )
            } else {
                Glide.with(context).load(activity?.activityIcon).into(
                    findViewById<AppCompatImageView>(R.id.imgActivity)
                )
            }
            field = value
        }

    /**
     * Assigning this always redraws the new-goods icon as selected or normal through
     * updateNewState.
     */
    var isNew: Boolean = false
        set(value) {
            field = value
            updateNewState()
        }

    /**
     * Only controls whether the new-goods toggle is visible; its selected state stays in isNew.
     */
    var hasBrandNew: Boolean = false
        set(value) {
            field = value
            if (value) {
                findViewById<AppCompatImageView>(R.id.imgNewGoods).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatImageView>(R.id.imgNewGoods).visibility = View.GONE
            }
        }

    /**
     * Shared by the bar label and the popup highlighting. Assigning it directly does not change
     * the label; refreshSortType(type) sets both.
     */
    var currentType: SortType = SortType.SYNTHESIZE


    var listener: SortClickListener? = null

    /**
     * Created on the first open of the sort menu and then reused for later opens.
     */
    var popupWindow: SearchSortPopupWindow? = null

    /**
     * Read by the popup each time it is shown, so a change takes effect on the next open.
     */
    var hideSortSynthesize = false

    /**
     * The layout is inflated with attachToRoot true, making its views children of this bar; this
     * has to happen before any findViewById call. Property initializers have already run, so
     * currentType is SYNTHESIZE and screenIsSelected is false here.
     */
    fun initView() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_01_ffffff))
        LayoutInflater.from(context).inflate(R.layout.search_result_sort, this, true)
        refreshSortType(currentType)
        val mTvScreen = findViewById<TextView>(R.id.tvScreen)
        // The filter label and the filter icon lead to the same toScreenPage callback.
        mTvScreen.singleClickListener {
            listener?.toScreenPage()
        }
        val mImgScreen = findViewById<AppCompatImageView>(R.id.imgScreen)
        mImgScreen.singleClickListener {
            listener?.toScreenPage()
        }

        val mImgActivity = findViewById<AppCompatImageView>(R.id.imgActivity)
        // Toggles the promotion filter. Turning it off reports onPromotionClick with two empty
        // strings; turning it on reports only when activityID is non-null. The setter already
        // loads the matching icon, so the Glide calls here repeat that load.
        mImgActivity.singleClickListener {
            if (isActivitySelected) {
                isActivitySelected = false
                Glide.with(context).load(activity?.activityIcon).into(
                    findViewById<AppCompatImageView>(R.id.imgActivity)
                )
                listener?.onPromotionClick("","")
            } else {
                isActivitySelected = true
                Glide.with(context).load(activity?.activityIconChecked).into(
                    findViewById<AppCompatImageView>(R.id.imgActivity)
                )
                if (activity != null && activity?.activityID != null) {
                    listener?.onPromotionClick(activity?.activityID!!,activity?.activityName)
                }
            }
        }

        val mImgNew = findViewById<AppCompatImageView>(R.id.imgNewGoods)
        mImgNew.singleClickListener {
            // The isNew setter already redraws the icon; the listener then gets the new value,
            // e.g. false becomes true and onNewClick(true) is called.
            isNew = !isNew
            updateNewState()

            listener?.onNewClick(isNew)
        }

        val mTvSortType = findViewById<TextView>(R.id.tvSelectedSortType)
        mTvSortType.singleClickListener {
            showSortPopupWindow()
        }
        findViewById<AppCompatImageView>(R.id.arrow).singleClickListener {
            showSortPopupWindow()
        }
        // Applies the unselected filter styling, since screenIsSelected starts false.
        refreshFilterUI()
        if (showFilterView) {
            findViewById<AppCompatImageView>(R.id.imgScreen).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvScreen).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.imgScreen).visibility = View.GONE
            findViewById<TextView>(R.id.tvScreen).visibility = View.GONE
        }
    }

    /**
     * The popup opens only when it is not already showing, and the arrow turns 180 degrees to
     * point up. The dismiss listener, set again on every call, turns it back to 0, whether the
     * popup closes from a row tap or an outside touch.
     */
    private fun showSortPopupWindow() {
        if (popupWindow == null)
            popupWindow = SearchSortPopupWindow(context)
        if (popupWindow != null && !popupWindow!!.isShowing) {
            findViewById<AppCompatImageView>(R.id.arrow).rotation = 180F
            popupWindow?.showAsDropDown(this)
        }

        popupWindow?.setOnDismissListener {
            findViewById<AppCompatImageView>(R.id.arrow).rotation = 0F
        }
    }

    private fun updateNewState() {
        if (isNew) {
            findViewById<AppCompatImageView>(R.id.imgNewGoods).setSvgImageResource(R.drawable.svg_search_sort_new_selected)
        } else {
            findViewById<AppCompatImageView>(R.id.imgNewGoods).setSvgImageResource(R.drawable.svg_search_sort_new_normal)
        }
    }

    /**
     * Restyles the filter entry: medium font, the darker color and the selected icon when true;
     * regular font, gray and the normal icon when false.
     */
    var screenIsSelected = false
        set(value) {
            field = value
            refreshFilterUI()
        }


    /**
     * These lazy fonts and colors are first resolved by the refreshFilterUI call at the end of
     * initView.
     */
    val robotoMedium: Typeface by lazy {
        FontManager.getRobotoMediumTypeface(context)
    }

    val robotoRegular: Typeface by lazy {
        FontManager.getRobotoRegularTypeface(context)
    }

    val normalColor: Int by lazy {
        ContextCompat.getColor(context, R.color.color_777777)
    }

    val selectColor: Int by lazy {
        ContextCompat.getColor(context, R.color.text_03_333333)
    }

    private fun refreshFilterUI() {
        if (screenIsSelected) {
            findViewById<TextView>(R.id.tvScreen).typeface = robotoMedium
            findViewById<TextView>(R.id.tvScreen).setTextColor(selectColor)
            findViewById<AppCompatImageView>(R.id.imgScreen).setBackgroundResource(R.mipmap.ic_search_screen_selected)
        } else {
            findViewById<TextView>(R.id.tvScreen).typeface = robotoRegular
            findViewById<TextView>(R.id.tvScreen).setTextColor(normalColor)
            findViewById<AppCompatImageView>(R.id.imgScreen).setBackgroundResource(R.mipmap.ic_search_screen_normal)
        }
    }

    /**
     * Sets currentType and the bar label. The else branch covers SYNTHESIZE.
     */
    fun refreshSortType(type: SortType) {
        currentType = type
        when (type) {
            SortType.SALES -> findViewById<TextView>(R.id.tvSelectedSortType).text =
                resources.getText(R.string.sort_sale)
            SortType.PRICE_ASC -> findViewById<TextView>(R.id.tvSelectedSortType).text =
                resources.getText(R.string.sort_price_up)
            SortType.PRICE_DESC -> findViewById<TextView>(R.id.tvSelectedSortType).text =
                resources.getText(R.string.sort_price_down)
            else -> findViewById<TextView>(R.id.tvSelectedSortType).text =
                resources.getText(R.string.sort_synthesize)
        }
    }

    /**
     * Full width and content height, anchored under the bar. Being focusable and
     * outside-touchable, it closes on a touch outside it.
     */
    inner class SearchSortPopupWindow(context: Context) : PopupWindow() {

        init {
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            selectColor
            this.isOutsideTouchable = true
            this.isFocusable = true
            this.contentView =
                LayoutInflater.from(context).inflate(R.layout.search_result_sort_pop, null, false)
            // The synthesize and sales rows ignore a tap on the row that is already current. The
            // price rows always fire, so tapping PRICE_ASC while PRICE_ASC is current calls
            // onSortClick(PRICE_ASC) again. In each row the label is updated and the popup
            // dismissed before the listener runs.
            contentView.findViewById<TextView>(R.id.tvSortSynthesize).singleClickListener {
                if (currentType != SortType.SYNTHESIZE) {
                    currentType = SortType.SYNTHESIZE
                    refreshSortType(currentType)
                    this.dismiss()
                    listener?.onSortClick(currentType)
                }
            }
            contentView.findViewById<TextView>(R.id.tvSortSale).singleClickListener {
                if (currentType != SortType.SALES) {
                    currentType = SortType.SALES
                    refreshSortType(currentType)
                    this.dismiss()
                    listener?.onSortClick(currentType)
                }
            }
            contentView.findViewById<TextView>(R.id.tvSortPriceUp).singleClickListener {
                currentType = SortType.PRICE_ASC
                refreshSortType(currentType)
                this.dismiss()
                listener?.onSortClick(currentType)
            }
            contentView.findViewById<TextView>(R.id.tvSortPriceDown).singleClickListener {
                currentType = SortType.PRICE_DESC
                refreshSortType(currentType)
                this.dismiss()
                listener?.onSortClick(currentType)
            }
        }

        /**
         * Unselected rows use the same color resource as the outer selectColor; the selected row
         * uses color_db322e.
         */
        private val normalColor2: Int by lazy {
            ContextCompat.getColor(context, R.color.text_03_333333)
        }

        private val selectColor2: Int by lazy {
            ContextCompat.getColor(context, R.color.color_db322e)
        }

        /**
         * Colors exactly one row with selectColor2 and the other three with normalColor2. For
         * example, with hideSortSynthesize true and currentType SYNTHESIZE, the sales row is the
         * one highlighted.
         */
        private fun refreshSortType() {
            var shownType = currentType
            if (hideSortSynthesize) {
                contentView.findViewById<TextView>(R.id.tvSortSynthesize).visibility = View.GONE
                // When the synthesize row is hidden, SYNTHESIZE is shown as SALES here. This only
                // changes the row colors: currentType is kept, the listener is not called and the
                // label outside the popup is not refreshed.
                if(currentType == SortType.SYNTHESIZE) {
                    shownType = SortType.SALES
                }
            } else {
                contentView.findViewById<TextView>(R.id.tvSortSynthesize).visibility = View.VISIBLE
            }

            when (shownType) {
                SortType.SALES -> {
                    contentView.findViewById<TextView>(R.id.tvSortSynthesize)
                        .setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortSale).setTextColor(selectColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceUp).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceDown)
                        .setTextColor(normalColor2)
                }
                SortType.PRICE_ASC -> {
                    contentView.findViewById<TextView>(R.id.tvSortSynthesize)
                        .setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortSale).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceUp).setTextColor(selectColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceDown)
                        .setTextColor(normalColor2)
                }
                SortType.PRICE_DESC -> {
                    contentView.findViewById<TextView>(R.id.tvSortSynthesize)
                        .setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortSale).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceUp).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceDown)
                        .setTextColor(selectColor2)
                }
                else -> {
                    contentView.findViewById<TextView>(R.id.tvSortSynthesize)
                        .setTextColor(selectColor2)
                    contentView.findViewById<TextView>(R.id.tvSortSale).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceUp).setTextColor(normalColor2)
                    contentView.findViewById<TextView>(R.id.tvSortPriceDown)
                        .setTextColor(normalColor2)
                }
            }
        }

        /**
         * The rows are recolored after each show, so the highlight matches currentType at the
         * moment the popup opens. Only this one-argument overload is overridden.
         */
        override fun showAsDropDown(anchor: View?) {
            super.showAsDropDown(anchor)
            refreshSortType()
        }
    }

    /**
     * Callbacks for sort, new-goods, promotion and filter taps, plus onPromotionShow when a
     * promotion icon becomes visible.
     */
    interface SortClickListener {
        fun onSortClick(sortType: SortType)
        fun onNewClick(isNew: Boolean)
        fun onPromotionShow(activityId: String)
        fun onPromotionClick(activityId: String, activityName: String?)
        fun toScreenPage()
    }

    /**
     * SYNTHESIZE is the default at start and the fallback label for any type without its own
     * branch.
     */
    enum class SortType {
        SYNTHESIZE, SALES, PRICE_ASC, PRICE_DESC
    }

}

/**
 * Runs [block] on click, ignoring repeated clicks within 800 ms; checkable views are never throttled.
 */
private inline fun <T : View> T.singleClickListener(crossinline block: (T) -> Unit) {
    // The last click time is read and written through getLastClickTime and setLastClickTime on
    // this view, and only an accepted click updates it. For example, a click at 1000 ms is
    // accepted and stores 1000; one at 1500 ms is 500 ms later and is dropped; one at 1900 ms is
    // 900 ms later and is accepted.
    setOnClickListener { view ->
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - getLastClickTime() > 800L || this is Checkable) {
            setLastClickTime(currentTimeMillis)
            block(this)
        }
        // The tracking call runs for every click, including the ones dropped by the throttle.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
