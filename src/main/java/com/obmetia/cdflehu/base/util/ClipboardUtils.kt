package com.obmetia.cdflehu.base.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts [content] on the system clipboard as plain text (null as ""). True when the clipboard took
 * it, false when there is no clipboard service or setting the clip fails.
 */
fun Context.copy2Clipboard(content: String?): Boolean {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
    return try {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content ?: ""))
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

@JvmName("copy2ClipboardOf")
fun copy2Clipboard(context: Context, content: String?): Boolean = context.copy2Clipboard(content)
