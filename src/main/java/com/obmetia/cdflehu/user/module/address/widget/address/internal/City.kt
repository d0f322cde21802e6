/*
 * Holds a city's name and its nullable list of districts.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

data class City(val name: String, val districts: ArrayList<District>?)
