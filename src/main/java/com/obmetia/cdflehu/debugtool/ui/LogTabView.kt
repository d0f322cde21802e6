/*
 * Builds the main row of log tabs with a cap on how many views it holds. The first `MAX_COUNT`
 * calls to `addChildTab` add fixed-width, 40dp-high tab buttons wired to `tabClick`. The next call
 * adds a full-width "more" view instead, and calls after that only record the entity in `tabs`.
 * `selectChange` swaps the title colour between selected and normal.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.base.LogTabBaseView
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity
import com.obmetia.cdflehu.debugtool.util.LogUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class LogTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LogTabBaseView(context, attrs, defStyleAttr) {

    companion object {
        const val MAX_COUNT: Int = 4
    }

    /**
     * Screen width in pixels, read once at construction and used to size each tab.
     */
    var mWidth: Int = context.resources.displayMetrics.widthPixels

    override fun addChildTab(child: LogKeyEntity) {
        tabs.add(child)
        // The branch is chosen by `childCount`. With 0–3 children a tab is added; with 4, the
        // "more" view goes in; with 5 or more nothing is added to the layout, yet `tabs` still
        // grows.
        when {
            childCount < MAX_COUNT -> {
                // Each tab is 10/47 of the screen width by integer division; on a 1080px screen
                // that is 10800 / 47 = 229px.
                LinearLayout.LayoutParams(mWidth * 10 / 47, LogUtil.dp2px(40f))
                    .also { params ->
                        with(getTabChildView(child.name)) {
                            setOnClickListener {
                                tabClick(it, child)
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                            clickCount++
                            addView(this, params)
                        }
                    }
            }
            // one extra slot after the regular tabs holds the "more" view
            childCount < MAX_COUNT + 1 -> {
                // Uses the same layout as a tab but sets no title and no click listener.
                addView(getMoreView(), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LogUtil.dp2px(40f)))
            }
        }
    }

    override fun getTabType(): Int = 1

    /**
     * The selected colour here is `vapilog_type_sel`, distinct from the `vapilog_typeback_sel` the
     * child row uses.
     */
    override fun selectChange(v: View, isSelected: Boolean) {
        if (isSelected) {
            v.findViewById<TextView>(R.id.tabTitle).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.vapilog_type_sel
                )
            )
        } else {
            v.findViewById<TextView>(R.id.tabTitle).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.vapilog_type_nor
                )
            )
        }
    }

    override fun getTabChildView(text: String?): View =
        inflater.inflate(R.layout.vapilog_button, null).also {
            it.findViewById<TextView>(R.id.tabTitle).setText(text)
        }

    fun getMoreView(): View {
        return inflater.inflate(R.layout.vapilog_button, null)
    }

}
