/*
 * Binds the list of payment methods, each with an icon, a name, an optional badge and a radio
 * button. The radio button is checked when its paymentID equals that of the view model's
 * currPayment. The same comparison decides whether the payment's nested bank subsidy list, built
 * with OrderPayBankListAdapter, is shown. This adapter only reads currPayment and never changes
 * it.
 */
package com.obmetia.cdflehu.deal.module.pay.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obmetia.cdflehu.deal.R
import com.obmetia.cdflehu.deal.module.pay.bean.Payment
import com.obmetia.cdflehu.deal.module.pay.vm.PayOrderViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderPayListAdapter(
    val context: Context,
    data: List<Payment>?,
    private val viewModel: PayOrderViewModel,
    val orderId: String,
    resID: Int = R.layout.item_order_pay_list
) : BaseQuickAdapter<Payment, BaseViewHolder>(resID, data) {

    override fun convert(helper: BaseViewHolder, item: Payment?) {

        val paymentIcon = helper.getView<ImageView>(R.id.paymentIcon)
        val paymentName = helper.getView<TextView>(R.id.paymentName)
        val bankLabel = helper.getView<TextView>(R.id.bankLabel)
        val paymentRadio = helper.getView<RadioButton>(R.id.paymentRadio)
        val bankRecyclerview = helper.getView<RecyclerView>(R.id.bankRecyclerview)
        item?.let {
            Glide.with(context).load(it.paymentIconUrl).into(paymentIcon)
            paymentName.text = it.paymentName
            //角标
            if(!item.label.isNullOrEmpty()){
                bankLabel.visibility = View.VISIBLE
                bankLabel.text = it.label
            }else{
                bankLabel.visibility = View.GONE
            }
            paymentRadio?.apply {
                // Only the row whose paymentID matches the current payment is checked, so at most
                // one radio button appears selected when the IDs are distinct.
                isChecked = (viewModel.currPayment.value?.paymentID == item.paymentID)
            }
            // The bank list is visible only for the selected payment. A null or empty bankSubsidy
            // hides it.
            bankRecyclerview.visibility = View.GONE
            item.bankSubsidy?.let {bankList->
                if(bankList.isNotEmpty()){
                    // Unselected payments still get their bank adapter built, but the list stays
                    // hidden until this comparison matches on a later bind.
                    if(viewModel.currPayment.value?.paymentID == item.paymentID){
                        bankRecyclerview.visibility = View.VISIBLE
                    }else{
                        bankRecyclerview.visibility = View.GONE
                    }
                    // A new bank adapter is created on every bind and is given the same view model
                    // and orderId, so its click tracking reports the current payment.
                    val bankAdapter = OrderPayBankListAdapter(context, bankList, viewModel, orderId)
                    with(bankRecyclerview){
                        layoutManager = LinearLayoutManager(this@OrderPayListAdapter.context, RecyclerView.VERTICAL, false)
                        adapter = bankAdapter
                    }
                }
            }
        }

    }

}
