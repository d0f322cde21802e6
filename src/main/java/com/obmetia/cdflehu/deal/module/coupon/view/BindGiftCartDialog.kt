/*
 * A bottom popup that collects a gift card id and password and hands both strings to a callback
 * supplied by the caller. onCreate wires three things: the close icon, two text watchers that keep
 * the confirm button enabled only while both fields have text, and the confirm tap that calls the
 * callback. The callback is read when the tap happens, so it can be set through the chainable
 * setter before or after the popup is created.
 */
package com.obmetia.cdflehu.deal.module.coupon.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.obmetia.cdflehu.base.util.getLastClickTime
import com.obmetia.cdflehu.base.util.setLastClickTime
import com.obmetia.cdflehu.deal.R
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BindGiftCartDialog(context: Context) : BottomPopupView(context) {
    /**
     * Stays null until setBindClickListener is called. A confirm tap with no listener set only
     * records the tracking event.
     */
    private var mBindClickListener: ((String, String) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.gift_cart_bind_dialog_view
    }

    override fun onCreate() {
        super.onCreate()
        val tvClose: ImageView = findViewById(R.id.tvClose)
        tvClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // Drops a tap that comes within 800 ms of the last accepted one, unless the view
                // implements Checkable. For example, with the last accepted tap at 1000 ms, a tap
                // at 1500 ms (500 ≤ 800) is ignored and a tap at 1900 ms (900 > 800) dismisses.
                if (currentTimeMillis - (tvClose.getLastClickTime()) > 800 || tvClose is Checkable) {
                    tvClose.setLastClickTime(currentTimeMillis)
                    dismiss()
                }
                // Tracking runs on every tap, including taps the debounce drops.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        val edCardId: EditText = findViewById(R.id.edCardId)
        val edCardPassword: EditText = findViewById(R.id.edCardPassword)
        val tvSure: TextView = findViewById(R.id.tvSure)
        edCardId.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Both watchers evaluate the same condition, so editing either field updates the
                // button from the state of both fields.
                tvSure.isEnabled = edCardId.text.isNotEmpty() && edCardPassword.text.isNotEmpty()
            }
        })
        edCardPassword.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                tvSure.isEnabled = edCardId.text.isNotEmpty() && edCardPassword.text.isNotEmpty()
            }

        })
        tvSure.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - (tvSure.getLastClickTime()) > 800 || tvSure is Checkable) {
                    tvSure.setLastClickTime(currentTimeMillis)
                    // Passes the raw text without trimming, so input made only of spaces counts as
                    // filled in.
                    mBindClickListener?.invoke(edCardId.text.toString(), edCardPassword.text.toString())
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setBindClickListener(bindClickListener: ((String, String) -> Unit)): BindGiftCartDialog {
        this.mBindClickListener = bindClickListener
        return this
    }
}
