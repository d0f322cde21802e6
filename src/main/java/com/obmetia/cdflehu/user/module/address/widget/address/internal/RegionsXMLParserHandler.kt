/*
 * Private tag names for the province, city and district levels.
 */
package com.obmetia.cdflehu.user.module.address.widget.address.internal

private const val TAG_PROVINCE = "province"
private const val TAG_CITY = "city"
private const val TAG_DISTRICT = "district"
