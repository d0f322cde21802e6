/*
 * Builds a secondary row of log tabs. Each added `LogKeyEntity` is appended to `tabs`, inflated
 * from `vapilog_child_button` with its name as title, given a 20px right margin and added to the
 * layout. A click hands the view and entity to the inherited `tabClick`, then reports the click to
 * the analytics tracker. `selectChange` recolours the title for the selected and unselected
 * states.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.base.LogTabBaseView
import com.obmetia.cdflehu.debugtool.entity.LogKeyEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class LogTabChildView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LogTabBaseView(context, attrs, defStyleAttr) {

    override fun addChildTab(child: LogKeyEntity) {
        tabs.add(child)
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .also { params ->
                with(getTabChildView(child.name ?: "")) {
                    setOnClickListener {
                        tabClick(it, child)
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    }
                    params.rightMargin = 20
                    // Incremented once per tab, before the view is added.
                    clickCount++
                    addView(this, params)
                }
            }

    }

    /**
     * Returns 2, while `LogTabView` returns 1 for the same method.
     */
    override fun getTabType(): Int = 2

    override fun selectChange(v: View, isSelected: Boolean) {
        v.findViewById<TextView>(R.id.tabTitle).apply {
            if (isSelected) setTextColor(ContextCompat.getColor(mContext, R.color.vapilog_typeback_sel))
            else setTextColor(ContextCompat.getColor(mContext, R.color.vapilog_type_nor))
        }
    }

    override fun getTabChildView(text: String?): View =
        LayoutInflater.from(mContext).inflate(R.layout.vapilog_child_button, null).also {
            it.findViewById<TextView>(R.id.tabTitle).setText(text)
        }
}
