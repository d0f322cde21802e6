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

import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** The load-more footer of SmartRefreshLayout: a status line, with a spinning ProgressBar while loading and a "no more data" line once the layout says so (the project holds no Lottie animation file, so no Lottie view is used). */
class LHRefreshLottieFooter @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(requireNotNull(context) { "LHRefreshLottieFooter needs a context" }, attrs, defStyleAttr), RefreshFooter {

    private val progressView: ProgressBar
    private val statusView: TextView

    private var noMoreData = false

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
            (50 * density).toInt()
        ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData
            progressView.visibility = View.GONE
            statusView.text = if (noMoreData) TEXT_NO_MORE else TEXT_PULL
        }
        return true
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // With no more data the footer keeps its "no more data" line whatever the state.
        if (noMoreData) return
        when (newState) {
            RefreshState.None, RefreshState.PullUpToLoad, RefreshState.PullUpCanceled -> {
                progressView.visibility = View.GONE
                statusView.text = TEXT_PULL
            }
            RefreshState.ReleaseToLoad -> {
                progressView.visibility = View.GONE
                statusView.text = TEXT_RELEASE
            }
            RefreshState.LoadReleased, RefreshState.Loading -> {
                progressView.visibility = View.VISIBLE
                statusView.text = TEXT_LOADING
            }
            else -> Unit
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (!noMoreData) {
            progressView.visibility = View.GONE
            statusView.text = if (success) TEXT_FINISH else TEXT_FAILED
        }
        return 0
    }

    private companion object {
        const val TEXT_PULL = "上拉加载更多"
        const val TEXT_RELEASE = "释放立即加载"
        const val TEXT_LOADING = "正在加载..."
        const val TEXT_FINISH = "加载完成"
        const val TEXT_FAILED = "加载失败"
        const val TEXT_NO_MORE = "没有更多数据了"
    }
}
