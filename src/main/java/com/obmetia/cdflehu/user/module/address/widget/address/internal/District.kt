package com.obmetia.cdflehu.user.module.address.widget.address.internal

/**
 * Holds a district's name together with its zip code string.
 */
data class District(val name: String, val zipCode: String)
