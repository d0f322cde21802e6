package com.obmetia.cdflehu.user.module.address.widget.address.internal

/**
 * Holds a province's name and its nullable list of cities.
 */
data class Province(val name: String, val cities: ArrayList<City>?)
