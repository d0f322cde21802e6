/*
 * Screen for editing an order's invoice details. It receives an InvoiceEditInfo through ARouter
 * injection, prefills the company, email and tax-number fields, and lets the user pick one of two
 * invoice types. The string currType drives changeView, which toggles the tax-number row and the
 * company hint, and checkEnable, which gates the confirm button; the text watchers rerun
 * checkEnable after each edit. On confirm the email is validated, the edited values are written
 * back into the same InvoiceEditInfo, which is posted as an INVOICE_FINISHED event before the
 * screen closes.
 */
package com.obmetia.cdflehu.deal.module.order

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.InputCheckUtils
import com.obmetia.cdflehu.base.util.showToast
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.order.bean.InvoiceEditInfo
import com.obmetia.cdflehu.deal.module.order.vm.OrderViewModel
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/deal/invoice")
class OrderInvoiceActivity : BaseVMActivity<OrderViewModel>(), TextWatcher {
    /**
     * Set by ARouter.inject in initView. If it stays null, the prefill and all write-backs on
     * confirm are skipped by the safe calls, and a null payload is posted.
     */
    @Autowired
    @JvmField
    var invoiceEditInfo: InvoiceEditInfo? = null

    private val layoutId = R.layout.order_invoice_activity

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * "1" selects the person option and "2" the company option; "1" is the default when no earlier
     * type is passed.
     */
    var currType: String = "1"

    override fun initView() {
        // Injection must run before the prefill below reads invoiceEditInfo.
        ARouter.getInstance().inject(this)
        super.initView()

        findViewById<View?>(R.id.titleBar)?.findViewById<TextView?>(R.id.tvCenter)?.let {
            it.text = "\u53d1\u7968\u5f00\u5177"
            it.visibility = View.VISIBLE
        }
        findViewById<View?>(R.id.titleBar)?.findViewById<ImageView?>(R.id.imgBack)?.let {
            it.setOnClickListener {
                finish()
            }
        }

        invoiceEditInfo?.invoiceInfo?.let { info ->
            findViewById<EditText?>(R.id.edCompany)?.setText(info.company)
            findViewById<EditText?>(R.id.edEmail)?.setText(info.email)
            findViewById<EditText?>(R.id.edTaxNumber)?.setText(info.idNumber)
            // A null or empty stored type falls back to "1". Any value other than "1" or "2" is
            // kept, but changeView and checkEnable then change nothing.
            currType = if (info.type.isNullOrEmpty()) "1" else info.type.toString()
        }
        // Runs after the prefill so that the radio buttons, tax row and button state match the
        // restored type.
        changeView()
        val show = ApolloConfigUtils.getApolloConfig(this)?.invoiceSwitch
        val tip = ApolloConfigUtils.getApolloConfig(this)?.invoiceRemark
        findViewById<TextView?>(R.id.invoiceRemark)?.text = tip
        // The amount row is shown only when the remote config switch equals "1"; a missing config
        // or any other value hides it. A null amount is formatted as an empty string.
        if (show=="1") {
            findViewById<LinearLayout?>(R.id.amountLayout)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.tvAmount)?.text =
                String.format(
                    resources.getString(R.string.order_goods_price),
                    invoiceEditInfo?.amount ?: ""
                )
        }else{
            findViewById<LinearLayout?>(R.id.amountLayout)?.visibility = View.GONE
        }

        // The watchers are attached after setText, so prefilling does not fire them; changeView
        // has already run checkEnable.
        findViewById<EditText?>(R.id.edCompany)?.addTextChangedListener(this)
        findViewById<EditText?>(R.id.edTaxNumber)?.addTextChangedListener(this)
        findViewById<EditText?>(R.id.edEmail)?.addTextChangedListener(this)

        findViewById<RadioGroup?>(R.id.radioGroup)?.setOnCheckedChangeListener { _, checkedId ->
            currType = if (checkedId == R.id.checkCompany) "2" else "1"
            changeView()
        }
        findViewById<TextView?>(R.id.btnConfirm)?.setOnClickListener {
            if (!InputCheckUtils.isEmail(
                    findViewById<EditText?>(R.id.edEmail)?.text.toString()
                )
            ) {
                showToast(
                    "\u8bf7\u586b\u5199\u6b63\u786e\u90ae\u7bb1\u5730\u5740",
                    this@OrderInvoiceActivity,
                    0
                )
                return@setOnClickListener
            }
            invoiceEditInfo?.invoiceInfo?.company =
                findViewById<EditText?>(R.id.edCompany)?.text.toString()
            invoiceEditInfo?.invoiceInfo?.email =
                findViewById<EditText?>(R.id.edEmail)?.text.toString()
            // For the person type the tax number is cleared, even if the hidden field still holds
            // text.
            if ("1" == currType) {
                invoiceEditInfo?.invoiceInfo?.idNumber = ""
            } else {
                invoiceEditInfo?.invoiceInfo?.idNumber =
                    findViewById<EditText?>(R.id.edTaxNumber)?.text.toString()
            }
            invoiceEditInfo?.invoiceInfo?.type = currType
            EventBusUtils.notifyEvent(EventType.INVOICE_FINISHED, invoiceEditInfo)
            finish()
        }
    }

    fun changeView() {
        if ("2" == currType) {
            findViewById<RadioButton>(R.id.checkCompany).isChecked = true
            findViewById<LinearLayout?>(R.id.taxNumber)?.visibility = View.VISIBLE
            findViewById<EditText?>(R.id.edCompany)?.hint =
                "\u586b\u5199\u9700\u8981\u5f00\u5177\u53d1\u7968\u7684\u4f01\u4e1a\u540d\u79f0"
        } else if ("1" == currType) {
            findViewById<RadioButton>(R.id.checkPerson).isChecked = true
            findViewById<LinearLayout?>(R.id.taxNumber)?.visibility = View.GONE
            findViewById<EditText?>(R.id.edCompany)?.hint =
                "\u586b\u5199\u9700\u8981\u5f00\u5177\u53d1\u7968\u7684\u59d3\u540d"
        }
        checkEnable()
    }

    fun checkEnable() {
        // A missing view counts as length 0, which keeps the button disabled.
        val length: Int = findViewById<EditText?>(R.id.edEmail)?.text?.length ?: 0
        val lengthTax: Int = findViewById<EditText?>(R.id.edTaxNumber)?.text?.length ?: 0
        val lengthCompany: Int = findViewById<EditText?>(R.id.edCompany)?.text?.length ?: 0

        // Example: with email and name filled but the tax number empty, the button is enabled for
        // type "1" and disabled for type "2".
        if (currType == "1") {
            findViewById<TextView>(R.id.btnConfirm).isEnabled =
                length > 0 && lengthCompany > 0
        } else if (currType == "2") {
            findViewById<TextView>(R.id.btnConfirm).isEnabled =
                length > 0 && lengthTax > 0 && lengthCompany > 0
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Any edit in the company, email or tax-number field re-evaluates the confirm button.
     */
    override fun afterTextChanged(s: Editable?) {
        checkEnable()
    }

}
