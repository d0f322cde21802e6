/*
 * Adds a DoraemonKit tool entry that opens a dialog asking for a token and passes the text to the
 * debug-tool service's setToken. The kit supplies its icon and name resources, does nothing at app
 * init, and builds a new dialog on each click.
 */
package com.obmetia.cdflehu.debugtool.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.obmetia.cdflehu.debugtool.R
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import com.obmetia.cdflehu.debugtool.helper.DebugToolUtil
import com.didichuxing.doraemonkit.kit.AbstractKit
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class TokenDebugKit : AbstractKit() {

    override fun getIcon(): Int {
        return R.drawable.ic_debug_ball_round
    }

    override fun getName(): Int {
        return R.string.token_name
    }

    override fun onAppInit(context: Context?) {
    }

    /**
     * Returns true as soon as the dialog is shown; the token itself is only set later, when the
     * user confirms.
     */
    override fun onClickWithReturn(activity: Activity): Boolean {
        showLinkInputDialog(activity)
        return true
    }

    private fun showLinkInputDialog(activity: Activity?) {
        activity?.run {
            // The input is built in code: dark text at 14dp, padding in raw pixels, full width, a
            // single line, and an empty starting value.
            val inputEditText = AppCompatEditText(this)
            inputEditText.setTextColor(Color.parseColor("#1c1c1c"))
            inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            inputEditText.setPadding(20, 32, 12, 24)
            inputEditText.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            inputEditText.hint = "请输入token"
            inputEditText.isSingleLine = true
            inputEditText.setText("")
            AlertDialog.Builder(this).setTitle("请输入token")
                .setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                    val link = inputEditText.text?.toString()
                    if (link.isNullOrBlank()) {
                        Toast.makeText(this, "token不能为空", Toast.LENGTH_LONG).show()
                    } else {
                        // The service is resolved by route path at confirm time; if none is found,
                        // setToken is skipped with no message to the user.
                        val service = DebugToolUtil.provide("/debugTool/functionCallBack") as IDebugToolService?
                        service?.setToken(link)
                        dialog.dismiss()
                    }
                    // Both buttons report the click, with its button id, to the Sensors Data
                    // analytics SDK.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
                .setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
                .setView(inputEditText)
                .show()
        }

    }

}
