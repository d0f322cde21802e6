package com.obmetia.cdflehu.debugtool.widget.ball.utils

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.helper.DebugToolHelper
import com.obmetia.cdflehu.debugtool.ui.DebugDialogFragment

/**
 * The debug ball: a small round button over the current screen that opens or closes the debug
 * dialog.
 */
object DebugUtils {

    private const val DIALOG_TAG = "lmDialog"

    private const val BALL_TAG = "debug_tool_ball"

    /**
     * Adds the ball to the last recorded activity (once per activity); does nothing when there is
     * none or it is finishing.
     */
    fun showBall() {
        val activity = DebugToolHelper.lastActivity ?: return
        if (activity.isFinishing) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.findViewWithTag<ImageView>(BALL_TAG) != null) return
        val size = (48 * activity.resources.displayMetrics.density).toInt()
        val ball = ImageView(activity).apply {
            tag = BALL_TAG
            setImageResource(R.drawable.ic_debug_ball_round)
            setOnClickListener {
                val manager = activity.supportFragmentManager
                val shown = manager.findFragmentByTag(DIALOG_TAG)
                if (shown is DialogFragment && !shown.isHidden) {
                    shown.dismiss()
                } else {
                    DebugDialogFragment().show(manager, DIALOG_TAG)
                }
            }
        }
        content.addView(ball, FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
    }
}
