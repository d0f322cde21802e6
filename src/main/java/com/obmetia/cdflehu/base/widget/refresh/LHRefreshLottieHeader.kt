package com.obmetia.cdflehu.base.widget.refresh

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** The pull-to-refresh header of SmartRefreshLayout: a status line, with a spinning ProgressBar while refreshing (the project holds no Lottie animation file, so no Lottie view is used). */
class LHRefreshLottieHeader @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(requireNotNull(context) { "LHRefreshLottieHeader needs a context" }, attrs, defStyleAttr), RefreshHeader {

    private val progressView: ProgressBar
    private val statusView: TextView

    init {
        mSpinnerStyle = SpinnerStyle.Translate
        val density = resources.displayMetrics.density
        val size = (20 * density).toInt()
        progressView = ProgressBar(getContext()).apply {
            isIndeterminate = true
            visibility = View.GONE
        }
        statusView = TextView(getContext()).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.parseColor("#999999"))
            text = TEXT_PULL
        }
        val row = LinearLayout(getContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(progressView, LinearLayout.LayoutParams(size, size).apply {
                rightMargin = (8 * density).toInt()
            })
            addView(statusView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
        addView(row, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            (60 * density).toInt()
        ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh, RefreshState.PullDownCanceled -> {
                progressView.visibility = View.GONE
                statusView.text = TEXT_PULL
            }
            RefreshState.ReleaseToRefresh -> {
                progressView.visibility = View.GONE
                statusView.text = TEXT_RELEASE
            }
            RefreshState.RefreshReleased, RefreshState.Refreshing -> {
                progressView.visibility = View.VISIBLE
                statusView.text = TEXT_REFRESHING
            }
            else -> Unit
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressView.visibility = View.GONE
        statusView.text = if (success) TEXT_FINISH else TEXT_FAILED
        // The result stays readable this long before the header closes.
        return FINISH_DELAY_MS
    }

    private companion object {
        const val TEXT_PULL = "下拉刷新"
        const val TEXT_RELEASE = "释放立即刷新"
        const val TEXT_REFRESHING = "正在刷新..."
        const val TEXT_FINISH = "刷新完成"
        const val TEXT_FAILED = "刷新失败"
        const val FINISH_DELAY_MS = 300
    }
}
