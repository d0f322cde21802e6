/*
 * Bottom-anchored dialog fragment whose content is built by LogController and which closes itself
 * when the controller reports a tab hide. Both show overloads catch IllegalStateException, so a
 * show after state saving prints a trace instead of crashing, and the transaction overload then
 * returns 0. The lifecycle overrides call super and then forward visibility events to the
 * analytics fragment tracker.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.obmetia.cdflehu.debugtool.R
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class DebugDialogFragment : DialogFragment(), LogController.TabHideListener {

    var mLogController: LogController? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.BottomFragmentDialog)
        //无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A new controller is made each time the dialog is built and is given this fragment as its
        // TabHideListener.
        mLogController = LogController(this)
        dialog.setContentView(
            mLogController!!.initView(
                requireActivity()
            )
        )

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM;
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        val screenHeight = resources.displayMetrics.heightPixels
        // Height is 80 percent of the screen height in pixels, so a 2000-pixel-tall screen gives a
        // 1600-pixel dialog.
        params?.height = (screenHeight * 0.8).toInt()
        window?.attributes = params
        return dialog
    }

    override fun onTabHide() {
        // Dismissal that tolerates state loss, so a hide reported after the state is saved does
        // not throw.
        dismissAllowingStateLoss()
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return try {
            super.show(transaction, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            0
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Optional callback, run after the superclass dismiss handling each time onDismiss is
     * delivered.
     */
    var mDialogDismissListener: MDialogDismissListener? = null

    interface MDialogDismissListener {
        fun onDismiss()
    }

    fun setOnDialogDismissListener(listener: MDialogDismissListener) {
        mDialogDismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mDialogDismissListener?.onDismiss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle)
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
