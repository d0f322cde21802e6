/*
 * Renders a search-result sort bar with synthesize, sales and two-way price sort options, a filter
 * entry and an optional promotion icon, and reports user choices to a SortClickListener. Every
 * constructor wires the layout and click handlers through initView. currentType holds the active
 * sort, and refreshUI restyles the sort labels and the price arrow from it. Sort and filter clicks
 * are debounced per view, then update state, restyle and notify the listener, and every handler
 * reports the click to the Sensors analytics helper. Setting activity shows or hides the promotion
 * icon and resets its selection, while screenIsSelected restyles the filter entry.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.resource.FontManager
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.search.bean.Activity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.search_result_sort.view.*

class SearchSortView: ConstraintLayout {
    // Typefaces and colors are resolved from context on first use and shared by refreshUI and
    // refreshFilterUI; medium font plus selectColor marks the active item, regular font plus
    // normalColor the rest.
    private val robotoMedium by lazy { FontManager.getRobotoMediumTypeface(context) }
    private val robotoRegular by lazy { FontManager.getRobotoRegularTypeface(context) }

    private val normalColor by lazy {
        ContextCompat.getColor(context, R.color.color_777777)
    }

    private val selectColor by lazy {
        ContextCompat.getColor(context, R.color.text_03_333333)
    }

    // Each constructor calls initView after the property initializers have run, so currentType is
    // already SYNTHESIZE and screenIsSelected is false when the first render happens.
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // Receives sort, filter and promotion events; it is still null while initView runs, so the
    // initial render notifies nobody.
    var listener: SortClickListener? = null

    // The active sort: clicks and refreshUI both write it, and it decides which direction the next
    // price tap picks.
    var currentType = SortType.SYNTHESIZE

    fun initView() {

        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_01_ffffff))

        val inflater = LayoutInflater.from(context)

        // Attaching the inflated layout to this view is what lets the synthetic view references
        // below resolve.
        inflater.inflate(R.layout.search_result_sort, this, true)

        refreshUI(currentType)
        // Each click is ignored when it comes within 800 ms of the previous one on the same view
        tvSortSynthesize.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvSortSynthesize.lastClickTime > 800 || tvSortSynthesize is Checkable) {
                tvSortSynthesize.lastClickTime = currentTimeMillis
                // Re-tapping the option that is already active does nothing, so the listener only
                // hears real changes.
                if (currentType != SortType.SYNTHESIZE){
                    currentType = SortType.SYNTHESIZE
                    refreshUI(currentType)
                    listener?.onSortClick(currentType)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        tvSortSale.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvSortSale.lastClickTime > 800 || tvSortSale is Checkable) {
                tvSortSale.lastClickTime = currentTimeMillis
                if (currentType != SortType.SALES){
                    currentType = SortType.SALES
                    refreshUI(currentType)
                    listener?.onSortClick(currentType)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        tvSortPrice.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvSortPrice.lastClickTime > 800 || tvSortPrice is Checkable) {
                tvSortPrice.lastClickTime = currentTimeMillis
                // From PRICE_DESC a tap goes to PRICE_ASC; from any other type, whether PRICE_ASC,
                // SYNTHESIZE or SALES, it goes to PRICE_DESC. The first price tap therefore sorts
                // descending, and every tap that passes the time check notifies the listener.
                currentType = if (currentType == SortType.PRICE_DESC){
                    SortType.PRICE_ASC
                }else{
                    SortType.PRICE_DESC
                }
                refreshUI(currentType)
                listener?.onSortClick(currentType)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // The arrow icon repeats the price label's logic, so tapping either one toggles the
        // direction.
        imgSortPrice.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgSortPrice.lastClickTime > 800 || imgSortPrice is Checkable) {
                imgSortPrice.lastClickTime = currentTimeMillis
                currentType = if (currentType == SortType.PRICE_DESC){
                    SortType.PRICE_ASC
                }else{
                    SortType.PRICE_DESC
                }
                refreshUI(currentType)
                listener?.onSortClick(currentType)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        tvScreen.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvScreen.lastClickTime > 800 || tvScreen is Checkable) {
                tvScreen.lastClickTime = currentTimeMillis
                listener?.toScreenPage()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        imgScreen.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgScreen.lastClickTime > 800 || imgScreen is Checkable) {
                imgScreen.lastClickTime = currentTimeMillis
                listener?.toScreenPage()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        imgActivity.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imgActivity.lastClickTime > 800 || imgActivity is Checkable) {
                imgActivity.lastClickTime = currentTimeMillis
                // Deselecting reports an empty id to clear the promotion; selecting reports
                // activityID only when it is present and records the activity name for tracking.
                if (isActivitySelected){
                    isActivitySelected = false
                    Glide.with(context).load(activity?.activityIcon).into(imgActivity)
                    listener?.onPromotionClick("")
                }else{
                    isActivitySelected = true
                    Glide.with(context).load(activity?.activityIconChecked).into(imgActivity)
                    activity?.activityID?.let {
                        listener?.onPromotionClick(it)
                    }

                    ShopGuideTrackUtil.trackSearchEvenFilterClick(context, activity?.activityName)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // screenIsSelected is still false at this point, so the filter entry starts in its normal
        // style.
        refreshFilterUI()
        //是否显示筛选入口
        if (ApolloConfigUtils.getApolloConfig(context)?.filterSwitchV2 == 1){
            imgScreen.visibility = VISIBLE
            tvScreen.visibility = VISIBLE
        }else{
            // Reached when the config is null or filterSwitchV2 is anything other than 1.
            imgScreen.visibility = GONE
            tvScreen.visibility = GONE
        }
    }


    // Hides the filter entry whatever the config check in initView decided.
    fun hideScreen(){
        imgScreen.visibility = GONE
        tvScreen.visibility = GONE
    }

    private fun refreshFilterUI(){
        if (screenIsSelected){
            tvScreen.typeface = robotoMedium
            tvScreen.setTextColor(selectColor)
            imgScreen.setBackgroundResource(R.mipmap.ic_search_screen_selected)
        }else{
            tvScreen.typeface = robotoRegular
            tvScreen.setTextColor(normalColor)
            imgScreen.setBackgroundResource(R.mipmap.ic_search_screen_normal)
        }
    }


    // Each assignment restyles the filter entry at once through refreshFilterUI.
    var screenIsSelected: Boolean = false
    set(value) {
        field = value
        refreshFilterUI()
    }


    // Assigning an activity clears the promotion selection first. A null activity or a blank icon
    // hides the icon; otherwise an exposure event is tracked and the unchecked icon is loaded, and
    // any exception from loading is only printed.
    var activity: Activity? = null
        set(value) {
            field = value
            isActivitySelected = false

            if (value == null || value.activityIcon.isNullOrBlank()) {
                imgActivity.visibility = View.GONE
            }else{
                ShopGuideTrackUtil.trackSearchEvenFilterExposure(context, value.activityName)
                imgActivity.visibility = View.VISIBLE
                try {
                    Glide.with(context).load(activity?.activityIcon)?.into(imgActivity)
                    Glide.with(context).load(activity?.activityIcon)?.preload()
                } catch(ez: Exception) {
                    ez.printStackTrace()
                }
            }

        }

    // Swaps the promotion icon between its checked and unchecked images before storing the flag;
    // it does not notify the listener.
    var isActivitySelected: Boolean = false
    set(value) {
        if (value) {
            Glide.with(context).load(activity?.activityIconChecked).into(imgActivity)
        } else {
            Glide.with(context).load(activity?.activityIcon).into(imgActivity)
        }
        field = value
    }

    // Stores the type and restyles all three sort labels and the price arrow, so callers can
    // change the selection without triggering onSortClick; SYNTHESIZE falls into the else branch.
    fun refreshUI(type: SortType){
        currentType = type
        when(type){
            SortType.SALES -> {
                tvSortSynthesize.typeface = robotoRegular
                tvSortSynthesize.setTextColor(normalColor)

                tvSortSale.typeface = robotoMedium
                tvSortSale.setTextColor(selectColor)

                tvSortPrice.typeface = robotoRegular
                tvSortPrice.setTextColor(normalColor)
                imgSortPrice.setImageResource(R.drawable.svg_icon_sort_price_default)

            }
            SortType.PRICE_ASC -> {
                tvSortSynthesize.typeface = robotoRegular
                tvSortSynthesize.setTextColor(normalColor)

                tvSortSale.typeface = robotoRegular
                tvSortSale.setTextColor(normalColor)

                tvSortPrice.typeface = robotoMedium
                tvSortPrice.setTextColor(selectColor)
                val drawable = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.svg_icon_sort_price_asc,
                    context.theme
                )
                imgSortPrice.setImageDrawable(drawable)

            }
            SortType.PRICE_DESC -> {
                tvSortSynthesize.typeface = robotoRegular
                tvSortSynthesize.setTextColor(normalColor)

                tvSortSale.typeface = robotoRegular
                tvSortSale.setTextColor(normalColor)

                tvSortPrice.typeface = robotoMedium
                tvSortPrice.setTextColor(selectColor)
                val drawable = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.svg_icon_sort_price_desc,
                    context.theme
                )
                imgSortPrice.setImageDrawable(drawable)
            }

            else -> {
                tvSortSynthesize.typeface = robotoMedium
                tvSortSynthesize.setTextColor(selectColor)

                tvSortSale.typeface = robotoRegular
                tvSortSale.setTextColor(normalColor)

                tvSortPrice.typeface = robotoRegular
                tvSortPrice.setTextColor(normalColor)
                val drawable = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.svg_icon_sort_price_default,
                    context.theme
                )
                imgSortPrice.setImageDrawable(drawable)
            }
        }
    }

    // onPromotionClick gets an activity id, or an empty string when the promotion is deselected.
    interface SortClickListener{
        fun onSortClick(sortType: SortType)
        fun toScreenPage()
        fun onPromotionClick(activityId: String)
    }

    // PRICE_ASC and PRICE_DESC are the two states of the single price option.
    enum class SortType{
        SYNTHESIZE,
        SALES,
        PRICE_ASC,
        PRICE_DESC
    }
}
