/*
 * Invoice fields default to empty strings, and by default the invoice itself is hidden while its
 * button is shown.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class InvoiceInfo(
    val remark: String? = "",
    var type: String? = "",
    var company: String? = "",
    var email: String? = "",
    var idNumber: String? = "",
    var invoiceText: String? = "",
    //是否显示发票
    var isShowInvoice: Boolean? = false,
    //是否显示发票按钮
    val isShowInvoiceCell: Boolean? = true

)
