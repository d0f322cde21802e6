package com.obmetia.cdflehu.user.module.setting.bean

import com.obmetia.cdflehu.network.base.CommonBody

/**
 * @property downloadUrl String?
 * @property hasNewVersion Boolean?
 * @property latestVersion String?
 */
class VersionResp(
    val downloadUrl: String?,
    val hasNewVersion: Boolean?,
    val latestVersion: String?,
) :CommonBody()
