/*
 * Request body carrying a current version string, which cannot be null.
 */
package com.obmetia.cdflehu.user.module.setting.bean

data class VersionReq(

    val currentVersion: String
)
