/*
 * Decides whether a touch lands outside an EditText, hides or shows the soft keyboard through
 * InputMethodManager, and reports keyboard visibility from decor-view layout passes. The
 * visibility path keeps one object-level baseline height, mWindowHeight, that every registered
 * listener reads and overwrites. hideSoftInput casts its context, so it needs an Activity.
 */
package com.obmetia.cdflehu.base.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftInputUtil {

    private const val TAG = "QDSoftInputUtil"

    /**
     * 判断是否需要隐藏软键盘
     */
    fun isShouldHideSoftInput(v: View?, event: MotionEvent): Boolean {
        // Stays false when v is null or not an EditText, so only EditTexts can request hiding.
        var allowHide = false
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            // The bounds are in window coordinates, so event.x and event.y must be in the same
            // space. Edges are exclusive: a view at (100,400) sized 200x80 returns true for a
            // touch at x=100 and false for (150,420).
            v.getLocationInWindow(leftTop)
            val top = leftTop[1]
            val bottom = top + v.height
            val left = leftTop[0]
            val right = left + v.width
            // 在EditText的内部不需要隐藏
            allowHide = !((event.x > left && event.x < right) && (event.y > top && event.y < bottom))
        }
        return allowHide
    }

    /**
     * 隱藏鍵盤
     */
    fun hideSoftInput(context: Context, v: View) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }


    /**
     * 打开键盘
     */
    fun openKeyboard(mEditText: EditText?, mContext: Context) {
        // Any exception from either call is only printed, so a failed show is silent.
        try {
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
            // 显示键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭键盘事件
     */
    fun closeKeyboard(mEditText: EditText, mContext: Context) {
        val imm: InputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    /**
     * 显示输入框
     */
    fun showInput(view: View, context: Context) {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested before showSoftInput so the view can be the input target.
        view.requestFocus()
        imm.showSoftInput(view, 0)
    }

    /**
     * 软键盘是否显示监听
     */
    fun addOnSoftKeyBoardVisibleListener(activity: Activity, listener: OnSoftKeyBoardVisibleListener) {
        val content = activity.window.decorView
        // A listener is added on each call and runs on every global layout pass of the decor view.
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            content.getWindowVisibleDisplayFrame(r)
            // Holds the visible frame height, not a hidden height.
            val rootInvisibleHeight =
                r.bottom - r.top
            val ratio =
                rootInvisibleHeight.toDouble() / content.height
            var softKeyboardHeight = 0
            // Visible means the frame covers under 80% of the decor view: 1100/2000 is 0.55, so
            // visible; 1900/2000 is 0.95, so hidden.
            val visible = ratio < 0.8
            // 以首次记录的可见高度为基准，计算软键盘高度
            val localRect = r.height()
            // The baseline lives in the object and is re-recorded whenever the keyboard is hidden,
            // so such callbacks report height 0. Example: baseline 1800 and
            // frame 1100 give 700.
            if (mWindowHeight == 0 || !visible) {
                mWindowHeight = localRect
            } else {
                if (mWindowHeight != localRect) {
                    softKeyboardHeight = mWindowHeight - localRect
                }
            }
            listener.onSoftKeyBoardVisible(visible, softKeyboardHeight)
        }
    }

    /**
     * 0 means no baseline yet, so the next callback records one.
     */
    private var mWindowHeight = 0

    /**
     * Called on every layout pass, whether or not the state changed.
     */
    interface OnSoftKeyBoardVisibleListener {
        fun onSoftKeyBoardVisible(visible: Boolean, softKeyboardHeight: Int)
    }
}
