/*
 * Shows a bottom dialog with a contact phone number and opens the system dialer with that number
 * when its row is tapped. The number comes in through the constructor. onSaveInstanceState stores
 * it under "service_phone", and onCreate reads it back, so a fragment recreated through the empty
 * default constructor still has it when initView shows it.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.obmetia.cdflehu.base.widget.dialog.BaseDialogFragment
import com.obmetia.cdflehu.deal.R

/**
 *@description: 联系商家弹框
 */
class ServicePhoneDialog(var iphone:String = ""): BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.service_iphone_dialog
    }

    override fun setDialogStyle(): Int {
        return R.style.BaseFragmentDialog
    }


    override fun initView() {
        super.initView()
        mRootView?.findViewById<TextView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
        }
        mRootView?.findViewById<TextView>(R.id.tvIphone)?.text = "呼叫 ${iphone}"
        mRootView?.findViewById<RelativeLayout>(R.id.iphoneLayout)?.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, and the user
            // still has to place the call.
            val data: Uri = Uri.parse("tel:${iphone}")
            intent.data = data
            startActivity(intent)
            dismiss()
        }
    }


    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setMaxHeightPercent(): Float {
        return -1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // If the key is missing, the value already held is kept.
            iphone = it.getString("service_phone", iphone)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("service_phone", iphone)
    }

}
