package com.obmetia.cdflehu.base.widget.refresh

import android.content.Context
import android.util.AttributeSet

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/** The pull-to-refresh header of SmartRefreshLayout: a status line, with a spinning ProgressBar while refreshing (the project holds no Lottie animation file, so no Lottie view is used). */
class LHRefreshLottieHeader @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LHRefreshStatusComponent(requireNotNull(context) { "LHRefreshLottieHeader needs a context" }, attrs, defStyleAttr, 60, TEXT_PULL), RefreshHeader {

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh, RefreshState.PullDownCanceled -> {
                showStatus(false, TEXT_PULL)
            }
            RefreshState.ReleaseToRefresh -> {
                showStatus(false, TEXT_RELEASE)
            }
            RefreshState.RefreshReleased, RefreshState.Refreshing -> {
                showStatus(true, TEXT_REFRESHING)
            }
            else -> Unit
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        showStatus(false, if (success) TEXT_FINISH else TEXT_FAILED)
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
