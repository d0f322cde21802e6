/*
 * Base for full-width DialogFragments: onCreateDialog builds a title-less, cancelable Dialog whose
 * style, gravity and optional height cap come from subclass hooks. onCreateView inflates
 * getLayoutId into mRootView, and onViewCreated runs initImmersionBar, initView and initData in
 * that order. Showing goes through show(manager), which removes any fragment already tagged with
 * this class's name. It then calls show(manager, tag), which returns early on a destroyed or saved
 * FragmentManager, and that calls showAllowingStateLoss. Dismissal is forwarded to an optional
 * DialogDismissListener, and resume, pause, visibility and hidden changes are reported to
 * FragmentTrackHelper.
 */
package com.obmetia.cdflehu.base.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import java.lang.reflect.Field

/**
 * Fragment 的Dialog
 */
abstract class BaseDialogFragment : AppCompatDialogFragment() {
    /**
     * 视图布局
     *
     * @return id
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * dialog style
     *
     * @return 返回style
     */
    abstract fun setDialogStyle(): Int
    abstract fun setGravity(): Int

    /**
     * 最大高度百分比
     * - 返回 -1 代表自适应
     *
     * @return [0-1]
     */
    open fun setMaxHeightPercent(): Float {
        // The default cap is 60% of the screen height; returning -1 leaves the window height
        // unchanged.
        return .6f
    }

    /**
     * create a Dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), setDialogStyle())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window: Window? = dialog.getWindow()
        val params: WindowManager.LayoutParams? = window?.getAttributes()
        params?.gravity = setGravity()
        window?.getDecorView()?.setPadding(0, 0, 0, 0)
        //设置Dialog宽度为全屏%100
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置 Dialog 高度
        if (setMaxHeightPercent() != -1.toFloat()) {
            val dm: DisplayMetrics = resources.displayMetrics
            val heightPixels: Int = dm.heightPixels
            params?.height = (heightPixels * setMaxHeightPercent()).toInt()
        }
        // The attributes are written back after all changes, so gravity, width and height apply
        // together.
        window?.setAttributes(params)
        return dialog
    }

    var mRootView: View? = null

    /**
     * callback
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.isImmersionBarEnabled) {
            this.initImmersionBar()
        }
        this.initView()
        this.initData()
        // Tracking runs after initView and initData have completed.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    open val isImmersionBarEnabled: Boolean
        /**
         * 是否可以实现沉浸式
         *
         * @return true or false
         */
        get() = true

    /**
     * 初始化沉浸式
     */
    open fun initImmersionBar() {}

    /**
     * 初始化View
     */
    open fun initView() {}

    /**
     * 初始化数据
     */
    open fun initData() {}

    private var mDialogDismissListener: DialogDismissListener? = null
    fun setOnDialogDismissListener(listener: DialogDismissListener) {
        mDialogDismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the superclass dismissal handling.
        if (mDialogDismissListener != null) {
            mDialogDismissListener!!.onDismiss()
        }
    }

    // 防止弹窗弹出多个
    fun show(manager: FragmentManager) {
        // The tag is the runtime class name, so a showing instance of the same subclass is removed
        // in its own transaction before the new one is added.
        val fragment: Fragment? = manager.findFragmentByTag(fragmentTag)
        if (fragment != null) {
            val transaction: FragmentTransaction = manager.beginTransaction()
            transaction.remove(fragment).commitAllowingStateLoss()
        }
        this.show(manager, fragmentTag)
    }

    val fragmentTag: String
        get() = this.javaClass.name

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Returns without showing rather than committing after state has been saved; any
            // exception while showing is printed and swallowed.
            if (manager.isDestroyed() ||
                manager.isStateSaved()
            ) return

            this.showAllowingStateLoss(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Sets DialogFragment's private mDismissed and mShownByMe flags by reflection, as the
        // standard show() does, so that later dismissal behaves as it would for a normally shown
        // dialog; if the fields cannot be set, the failure is ignored and the fragment is still
        // added.
        try {
            val dismissed: Field =
                DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.setAccessible(true)
            dismissed.set(this, false)
            val shown: Field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.setAccessible(true)
            shown.set(this, true)
        } catch (e: Exception) {
        }
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Unlike commit, this does not throw if the manager's state was already saved.
        ft.commitAllowingStateLoss()
    }

    //region 统计
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    interface DialogDismissListener {
        fun onDismiss()
    }
}
