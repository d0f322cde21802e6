package com.obmetia.cdflehu.base.util

import android.content.Context
import android.provider.Settings
import com.obmetia.cdflehu.base.common.UserManager
import java.util.UUID

/**
 * This install's device id, kept as UserManager.serialNo. The first call derives it (a name-based
 * UUID of the OAID when one was stored, else of ANDROID_ID, else a random UUID) and stores it;
 * later calls return the stored id.
 */
fun Context.deviceId(): String {
    val stored = UserManager.serialNo
    if (!stored.isNullOrEmpty()) return stored
    val source = UserManager.oaid?.takeIf { it.isNotEmpty() }
        ?: Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
    val id = if (source != null) {
        UUID.nameUUIDFromBytes(source.toByteArray()).toString()
    } else {
        UUID.randomUUID().toString()
    }
    UserManager.putSerialNo(id)
    return id
}
