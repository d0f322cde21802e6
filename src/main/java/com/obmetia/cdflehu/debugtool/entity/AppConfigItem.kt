package com.obmetia.cdflehu.debugtool.entity

/**
 * One key/value row of the app info lists in the debug dialog.
 */
data class AppConfigItem(val key: String?, val value: String?)
