package com.obmetia.cdflehu.base.widget.refresh

import android.content.Context
import android.util.AttributeSet

import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/** The load-more footer of SmartRefreshLayout: a status line, with a spinning ProgressBar while loading and a "no more data" line once the layout says so (the project holds no Lottie animation file, so no Lottie view is used). */
class LHRefreshLottieFooter @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LHRefreshStatusComponent(requireNotNull(context) { "LHRefreshLottieFooter needs a context" }, attrs, defStyleAttr, 50, TEXT_PULL), RefreshFooter {

    private var noMoreData = false

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData
            showStatus(false, if (noMoreData) TEXT_NO_MORE else TEXT_PULL)
        }
        return true
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // With no more data the footer keeps its "no more data" line whatever the state.
        if (noMoreData) return
        when (newState) {
            RefreshState.None, RefreshState.PullUpToLoad, RefreshState.PullUpCanceled -> {
                showStatus(false, TEXT_PULL)
            }
            RefreshState.ReleaseToLoad -> {
                showStatus(false, TEXT_RELEASE)
            }
            RefreshState.LoadReleased, RefreshState.Loading -> {
                showStatus(true, TEXT_LOADING)
            }
            else -> Unit
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (!noMoreData) {
            showStatus(false, if (success) TEXT_FINISH else TEXT_FAILED)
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
