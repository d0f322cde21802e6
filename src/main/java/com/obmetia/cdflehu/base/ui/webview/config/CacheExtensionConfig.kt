package com.obmetia.cdflehu.base.ui.webview.config

/**
 * The file extensions (lower case, no dot) of web resources the WebView cache may keep: scripts,
 * styles, images and fonts. Pages themselves (html) are always loaded from the network.
 */
class CacheExtensionConfig {

    private val extensions = hashSetOf(
        "js", "css",
        "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
        "woff", "woff2", "ttf", "otf", "eot"
    )

    fun canCache(extension: String?): Boolean =
        !extension.isNullOrEmpty() && extensions.contains(extension.lowercase())
}
