/*
 * Holds one account-removal content entry: a title and its detail text.
 */
package com.obmetia.cdflehu.user.module.setting.bean

data class AccountRemoveContentEntityItem(

    val detail: String,
    val title: String
)
