/*
 * Builds a three-tab selector (category, brand, more) from an inflated layout and tracks the
 * chosen tab in type as 0, 1 or 2. Each tab's click handler first applies an 800 ms debounce
 * stored on the tapped view. Only when the tapped tab differs from type does it update type,
 * notify listener with the new index and restyle all three tabs. The chosen tab gets the medium
 * typeface, the darker color and its visible line image. Every tap is passed to the analytics
 * tracker, whether or not the debounce dropped it.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.base.util.FontUtils
import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.shopguide.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ScreenTypeView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    // Optional receiver of tab changes. It is called with the new index before the tabs are
    // restyled, and only when the index actually changes; when null, the selection still changes
    // visually.
    var listener: SearchScreenListener? = null
    // Starts at 0, so a first tap on the category tab does nothing. Assigning it directly neither
    // restyles the tabs nor calls listener.
    var type = 0
    init {
        initView()
    }

    private fun initView(){
        // Default params set at construction: full width, height wrapping the inflated content.
        val layout = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setLayoutParams(layout)
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.search_screen_type_view, this, true)
        val threshold: Long = 800//800ms误差
        val tvCategory = findViewById<TextView>(R.id.tvCategory)
        tvCategory.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val curClickTime = System.currentTimeMillis()
                // Example: if the last accepted tap was at 1000 ms, a tap at 1500 gives 500, not
                // above 800, and is dropped; a tap at 1900 gives 900 and passes. A view
                // implementing Checkable skips the window.
                if (curClickTime - v.getLastClickTime() > threshold || v is Checkable) {
                    // Stored even when this tab is already selected, so repeated taps on the
                    // selected tab keep restarting the window.
                    v.setLastClickTime(curClickTime)
                    // Reselecting the current tab is a no-op, so listener never receives the same
                    // index twice in a row.
                    if (type != 0){
                        type = 0
                        listener?.onClick(type)
                        // The selected tab gets the medium typeface and the other two the regular
                        // one; the brand and more handlers repeat this with the roles swapped.
                        var api = findViewById<TextView>(R.id.tvCategory)
                        api.typeface = FontUtils.getRobotoMediumTypeface(context)
                        api = findViewById<TextView>(R.id.tvBrand)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)
                        api = findViewById<TextView>(R.id.tvMore)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)

                        findViewById<TextView>(R.id.tvCategory).setTextColor(ContextCompat.getColor(context,R.color.text_03_333333))
                        findViewById<TextView>(R.id.tvMore).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        findViewById<TextView>(R.id.tvBrand).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        // Exactly one line image stays visible, marking the selected tab.
                        findViewById<AppCompatImageView>(R.id.tvCategoryLine).visibility = VISIBLE
                        findViewById<AppCompatImageView>(R.id.tvBrandLine).visibility = GONE
                        findViewById<AppCompatImageView>(R.id.tvMoreLine).visibility = GONE
                    }
                }
                // Sits outside the debounce check, so dropped taps are tracked too.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })

        val tvBrand = findViewById<TextView>(R.id.tvBrand)
        tvBrand.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val curClickTime = System.currentTimeMillis()
                if (curClickTime - v.getLastClickTime() > threshold || v is Checkable) {
                    v.setLastClickTime(curClickTime)
                    // Same flow as the category handler, for index 1.
                    if (type != 1){
                        type = 1
                        listener?.onClick(type)
                        var api = findViewById<TextView>(R.id.tvBrand)
                        api.typeface = FontUtils.getRobotoMediumTypeface(context)
                        api = findViewById<TextView>(R.id.tvCategory)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)
                        api = findViewById<TextView>(R.id.tvMore)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)

                        findViewById<TextView>(R.id.tvBrand).setTextColor(ContextCompat.getColor(context,R.color.text_03_333333))
                        findViewById<TextView>(R.id.tvMore).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        findViewById<TextView>(R.id.tvCategory).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        findViewById<AppCompatImageView>(R.id.tvBrandLine).visibility = VISIBLE
                        findViewById<AppCompatImageView>(R.id.tvCategoryLine).visibility = GONE
                        findViewById<AppCompatImageView>(R.id.tvMoreLine).visibility = GONE
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })

        val tvMore = findViewById<TextView>(R.id.tvMore)
        tvMore.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val curClickTime = System.currentTimeMillis()
                if (curClickTime - v.getLastClickTime() > threshold || v is Checkable) {
                    v.setLastClickTime(curClickTime)
                    // Same flow, for index 2; the three handlers must stay in step when a tab's
                    // styling changes.
                    if (type != 2){
                        type = 2
                        listener?.onClick(type)
                        var api = findViewById<TextView>(R.id.tvMore)
                        api.typeface = FontUtils.getRobotoMediumTypeface(context)
                        api = findViewById<TextView>(R.id.tvBrand)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)
                        api = findViewById<TextView>(R.id.tvCategory)
                        api.typeface = FontUtils.getRobotoRegularTypeface(context)

                        findViewById<TextView>(R.id.tvMore).setTextColor(ContextCompat.getColor(context,R.color.text_03_333333))
                        findViewById<TextView>(R.id.tvBrand).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        findViewById<TextView>(R.id.tvCategory).setTextColor(ContextCompat.getColor(context,R.color.color_777777))
                        findViewById<AppCompatImageView>(R.id.tvMoreLine).visibility = VISIBLE
                        findViewById<AppCompatImageView>(R.id.tvBrandLine).visibility = GONE
                        findViewById<AppCompatImageView>(R.id.tvCategoryLine).visibility = GONE
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    // Implemented by the owner to react to tab changes; type is 0, 1 or 2 as set by the click
    // handlers.
    interface SearchScreenListener {
        fun onClick(type: Int)
    }

}
