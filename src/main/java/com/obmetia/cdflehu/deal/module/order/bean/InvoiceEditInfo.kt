/*
 * Bundles invoice details with an amount and a merchant ID, all reassignable.
 */
package com.obmetia.cdflehu.deal.module.order.bean

data class InvoiceEditInfo(
    var invoiceInfo: InvoiceInfo?,
    var amount: String?,
    var merchantID: String?
)
