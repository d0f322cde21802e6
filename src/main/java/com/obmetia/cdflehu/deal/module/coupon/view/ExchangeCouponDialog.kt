/*
 * A bottom popup where the user enters an exchange code, which is prefilled from the clipboard and
 * passed to an ExchangeCouponListener on confirm. onCreate wires the close icon, a watcher that
 * turns confirm on or off by whether the field is empty, and a tap that opens the keyboard. It
 * then copies in the current clipboard text and registers a clipboard listener. The listener is
 * removed and added again in onShow and removed in onDismiss, so while the popup is visible, each
 * clipboard change overwrites the field.
 */
package com.obmetia.cdflehu.deal.module.coupon.view

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.deal.R
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ExchangeCouponDialog(context: Context) : BottomPopupView(context) {

    /**
     * Read on each confirm tap. If it is null, confirm only records tracking.
     */
    var couponUseListener: ExchangeCouponListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.exchange_coupon_dialog_view
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<AppCompatImageView>(R.id.iconClose)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<EditText>(R.id.edtCode)?.addTextChangedListener(object : TextWatcher{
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
                // Confirm is turned on or off by attaching or removing its click listener and
                // swapping its background colour resource, not through isEnabled. Empty text gives
                // color_dddddd and no handler. Any text gives color_db322e and a handler.
                findViewById<EditText>(R.id.edtCode).text.let {
                    if (it.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvSure).setOnClickListener {
                            // Reads the field again at tap time, untrimmed, so later edits are
                            // included.
                            couponUseListener?.onExchange(findViewById<EditText>(R.id.edtCode).text.toString())
                            SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        }
                        findViewById<TextView>(R.id.tvSure).setBackgroundColor(
                            ContextCompat.getColor(context, R.color.color_db322e)
                        )
                    } else {
                        findViewById<TextView>(R.id.tvSure).setBackgroundColor(ContextCompat.getColor(context, R.color.color_dddddd))
                        findViewById<TextView>(R.id.tvSure).setOnClickListener(null)
                    }
                }
            }

        })

        findViewById<EditText>(R.id.edtCode).setOnClickListener {
            SoftInputUtil.showInput(findViewById<EditText>(R.id.edtCode),context)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // setText here fires afterTextChanged, so a code prefilled from the clipboard also turns
        // on confirm.
        setClipboardStr()
        setClipChangedListener()
    }

    /**
     * Property initializers run at construction, before onCreate, so this listener already exists
     * when onCreate registers it.
     */
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        setClipboardStr()
    }

    private fun setClipChangedListener() {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Removing first stops a second registration, because onCreate and onShow both call this
        // method.
        cm.removePrimaryClipChangedListener(clipChangedListener)
        cm.addPrimaryClipChangedListener(clipChangedListener)
    }

    override fun onShow() {
        super.onShow()
        setClipChangedListener()
    }

    override fun onDismiss() {
        super.onDismiss()
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Unregistering here stops later clipboard changes from rewriting the field of a dismissed
        // popup.
        cm.removePrimaryClipChangedListener(clipChangedListener)
    }

    /**
     * Caps the popup at 80% of screen height. For example, a 2000 px screen gives 1600.
     */
    override fun getMaxHeight(): Int = (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()

    private fun setClipboardStr() {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = cm.primaryClip
        // Uses only the first clip item. A missing clip, zero items, or blank text leave the field
        // as it is.
        clipData?.itemCount?.let {
            if (it > 0) {
                val item = clipData.getItemAt(0)
                val str = item?.text?.toString()
                if (!str.isNullOrBlank()) {
                    findViewById<EditText>(R.id.edtCode).setText(str)
                    // Puts the cursor after the pasted code.
                    findViewById<EditText>(R.id.edtCode).setSelection(str.length)
                }
            }
        }

    }

}
