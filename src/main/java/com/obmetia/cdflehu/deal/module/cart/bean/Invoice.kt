/*
 * Immutable value of company, email and ID number; equality compares all three.
 */
package com.obmetia.cdflehu.deal.module.cart.bean

data class Invoice(val company: String, val email: String, val idNumber: String)
