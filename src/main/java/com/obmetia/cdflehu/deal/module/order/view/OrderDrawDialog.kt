/*
 * Shows a lottery dialog for an order and switches it between result states and a name-entry form.
 * setData renders an OrderDrawResp into the title, the text fields and the button visibility
 * according to its status code. onCreate wires the buttons and renders the response given at
 * construction. The draw button first reveals the input form. A second press sends the entered
 * name through the view model and re-renders with any non-null response that comes back.
 */
package com.obmetia.cdflehu.deal.module.order.view

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.HideDataUtils
import com.obmetia.cdflehu.base.util.SoftInputUtil
import com.obmetia.cdflehu.base.util.getDp
import com.obmetia.cdflehu.base.util.lastClickTime
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.widget.dialog.BaseDialog
import com.obmetia.cdflehu.base.widget.dialog.WebDialog
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawReq
import com.obmetia.cdflehu.deal.module.order.bean.OrderDrawResp
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel

/**
 * resp is only the initial state. Later responses from viewModel go straight to setData, whose
 * parameter shadows this property, so they are never stored here.
 */
class OrderDrawDialog (private val context: BaseActivity, val resp: OrderDrawResp, val viewModel: OrderViewModel):
    BaseDialog(context) {
    override fun setPadding(): Int {
        return 40
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_draw_dialog)

        findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }

        // Ignores repeated clicks within 800 ms
        val tvSure = findViewById<AppCompatTextView>(R.id.tvSure)
        tvSure.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // AppCompatTextView does not implement Checkable, so only the time gap decides. A
            // second tap 500 ms after the first is dropped, while one at 900 ms closes the dialog.
            if (currentTimeMillis - tvSure.lastClickTime > 800L || tvSure is Checkable) {
                tvSure.lastClickTime = currentTimeMillis
                dismiss()
            }
        }

        val tvDetail = findViewById<AppCompatTextView>(R.id.tvDetail)
        tvDetail.setOnClickListener{
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvDetail.lastClickTime > 800L || tvDetail is Checkable) {
                tvDetail.lastClickTime = currentTimeMillis
                // This reads the note of the constructor response, even after setData has shown a
                // newer one. With a null note the tap does nothing but still restarts the 800 ms
                // window.
                resp.note?.let {
                    val dialog = WebDialog(it, "抽奖奖品")
                    dialog.show(context.supportFragmentManager)
                }
            }
        }

        // Ignores repeated clicks within 2000 ms
        val tvDraw = findViewById<AppCompatTextView>(R.id.tvDraw)
        tvDraw.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvDraw.lastClickTime > 2000L || tvDraw is Checkable) {
                tvDraw.lastClickTime = currentTimeMillis
                // The input section's visibility acts as the step flag. setData always sets it to
                // GONE, so the first tap after any render opens the form and the next tap submits.
                if (findViewById<ConstraintLayout>(R.id.constrainInput).visibility == View.GONE){
                    findViewById<ConstraintLayout>(R.id.constrainContent).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.constrainInput).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tvTitle).text = "请输入兑换人信息"
                    findViewById<AppCompatTextView>(R.id.tvDetail).visibility = View.GONE
                    // A missing mobile number is masked as an empty string rather than passed as
                    // null.
                    findViewById<AppCompatTextView>(R.id.tvIphone).text = HideDataUtils.hindIphone2(UserManager.mobile ?: "")
                }else{
                    val name = findViewById<AppCompatEditText>(R.id.edName).text.toString()
                    // Only a zero-length name is rejected. A name made only of spaces passes and
                    // is sent as it is.
                    if (name.isEmpty()){
                        showToast("请输入兑换人信息", getContext())
                    }else{
                        SoftInputUtil.hideSoftInput(context, findViewById<AppCompatEditText>(R.id.edName))
                        // The request is observed with the activity as lifecycle owner, not the
                        // dialog. A null emission is ignored and leaves the form showing. A
                        // non-null one re-renders the dialog, which also hides the form again.
                        viewModel.checkLiveLottery(OrderDrawReq(true, resp.orderId, UserManager.memberCode, name)).observe(context, object : Observer<OrderDrawResp?> {
                            override fun onChanged(value: OrderDrawResp?) {
                                if (value != null) {
                                    setData(value)
                                }
                            }
                        })
                    }

                }
            }

        }

        // This initial render also hides the input section, which puts the draw button in its
        // first step.
        setData(resp)
    }

    /**
     * Fills the four text fields, hides the input form, then sets visibility by status. Any status
     * other than "1" to "4" leaves the buttons and content block as the layout or the previous
     * render left them.
     */
    private fun setData(resp: OrderDrawResp){
        findViewById<AppCompatTextView>(R.id.tvTitle).text = resp.title
        findViewById<AppCompatTextView>(R.id.tvSubTitle).text = resp.subTitle
        findViewById<AppCompatTextView>(R.id.tvContent).text = resp.content
        findViewById<AppCompatTextView>(R.id.tvSubContent).text = resp.subContent
        findViewById<ConstraintLayout>(R.id.constrainInput).visibility = View.GONE
        // For example, status "2" shows the draw and detail buttons with the content block so the
        // user can start the draw. Statuses "1", "3" and "4" show the sure button instead, and "4"
        // also hides the detail button and the content block.
        when(resp.status){
            "1" ->{
                //可参与转盘抽奖按钮
                findViewById<AppCompatTextView>(R.id.tvDraw).visibility = View.GONE
                //知道了  按钮
                findViewById<AppCompatTextView>(R.id.tvSure).visibility = View.VISIBLE
                //查看奖品
                findViewById<AppCompatTextView>(R.id.tvDetail).visibility = View.VISIBLE

                //副标题的显示
                findViewById<AppCompatTextView>(R.id.tvSubTitle).visibility = View.VISIBLE
                // Only status "1" gives the subtitle a 15 dp bottom padding. Statuses "3" and "4"
                // reset it to zero, and status "2" hides the subtitle without touching its
                // padding.
                findViewById<AppCompatTextView>(R.id.tvSubTitle).setPadding(0, 0, 0, getDp(15))
                //手机号的显示
                findViewById<ConstraintLayout>(R.id.constrainContent).visibility = View.GONE

                findViewById<AppCompatTextView>(R.id.tvSubTitle).setTextColor(ContextCompat.getColor(context, R.color.text_03_333333))
            }
            "2" ->{
                findViewById<AppCompatTextView>(R.id.tvSubTitle).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvDraw).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvSure).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvDetail).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.constrainContent).visibility = View.VISIBLE

                findViewById<AppCompatTextView>(R.id.tvSubTitle).setTextColor(ContextCompat.getColor(context, R.color.color_777777))
            }
            "3" ->{
                findViewById<AppCompatTextView>(R.id.tvSubTitle).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvSubTitle).setPadding(0, 0, 0, 0)
                findViewById<AppCompatTextView>(R.id.tvDraw).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvSure).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvDetail).visibility = View.VISIBLE

                findViewById<AppCompatTextView>(R.id.tvSubTitle).setTextColor(ContextCompat.getColor(context, R.color.color_777777))
                findViewById<ConstraintLayout>(R.id.constrainContent).visibility = View.VISIBLE
            }
            "4" ->{
                findViewById<AppCompatTextView>(R.id.tvSubTitle).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvDraw).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constrainContent).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvDetail).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvSubTitle).setPadding(0, 0, 0, 0)

                findViewById<AppCompatTextView>(R.id.tvSubTitle).setTextColor(ContextCompat.getColor(context, R.color.text_03_333333))
                findViewById<AppCompatTextView>(R.id.tvSure).visibility = View.VISIBLE
            }
        }
    }
}
