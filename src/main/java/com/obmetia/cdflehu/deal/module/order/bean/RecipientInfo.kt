package com.obmetia.cdflehu.deal.module.order.bean

/**
 * Recipient (收货人) of an order, built from the selected address when the order is created.
 */
data class RecipientInfo(
    val address: String?,
    val aid: String?,
    val cityName: String?,
    val countryName: String?,
    val areaName: String?,
    val streetName: String?,
    val linkName: String?,
    val phone: String?,
    val provinceName: String?
)
