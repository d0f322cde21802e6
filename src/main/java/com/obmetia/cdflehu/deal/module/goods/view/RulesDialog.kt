/*
 * Shows usage instructions in a bottom popup with a title, body text and one of two close icons.
 * The constructor flag picks the visible icon. The title and content setters write straight into
 * the views when they are found, and onCreate applies the stored values again once the layout
 * exists.
 */
package com.obmetia.cdflehu.deal.module.goods.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.obmetia.cdflehu.deal.R
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

/**
 * 使用说明，底部弹窗的使用说明
 *
 */
class RulesDialog(context: Context, private val isXClose: Boolean? = false) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.coupon_user_guid_dialog_view
    }

    override fun onCreate() {
        super.onCreate()
        // A null flag counts as false, so the plain close icon is shown.
        if(isXClose == true){
            findViewById<AppCompatImageView>(R.id.iconClose).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iconXClose).visibility = View.VISIBLE
        }else{
            findViewById<AppCompatImageView>(R.id.iconXClose).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iconClose).visibility = View.VISIBLE
        }
        findViewById<AppCompatImageView>(R.id.iconClose)?.apply {
            // Only this icon notifies onBackListener, and it does so before dismissing; the other
            // icon just dismisses.
            setOnClickListener {
                onBackListener?.onBack()
                dismiss()
            }
        }
        findViewById<AppCompatImageView>(R.id.iconXClose)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tvUseGuid)?.apply {
            // Runs even when content is null or empty, so the text view then shows no text.
            text = content
        }
        titleStr?.apply {
            if (isNotBlank()) {
                findViewById<TextView>(R.id.tvTitle)?.apply {
                    text = titleStr
                }
            }
        }
    }

    var titleStr : String?= null
        set(value) {
            // Null or blank values are ignored, so the previous title stays in the field and on
            // screen.
            if (!value.isNullOrBlank()) {
                field = value
                findViewById<TextView>(R.id.tvTitle)?.apply {
                    text = value
                }
            }
        }


    var content : String? = null
        set(value) {
            // The value is always stored, but the view is only updated when it is non-empty; a
            // cleared value is applied to the view only in onCreate.
            field = value
            if (!value.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvUseGuid)?.apply {
                    text = value
                }
            }
        }

    override fun getMaxHeight(): Int {
        return (XPopupUtils.getScreenHeight(context) * .8f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    var onBackListener : OnBackListener? = null
}
