package com.obmetia.cdflehu.base.ui.webview

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.obmetia.cdflehu.base.ui.webview.config.CacheExtensionConfig
import com.obmetia.cdflehu.base.ui.webview.utils.MD5Utils
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Serves the static resources of web pages (those CacheExtensionConfig allows) to the WebView:
 * from bundled assets when a file of the same path is there, else through an OkHttp client with
 * an HTTP disk cache. Every fetched resource is also kept under the dynamic cache folder, named by
 * the MD5 of its URL, and served from there when the network fails.
 */
class WebViewCacheInterceptor private constructor(builder: Builder) {

    private val context: Context = builder.context.applicationContext
    private val extensionConfig = builder.cacheExtensionConfig
    private val assetsSuffixMod = builder.assetsSuffixMod
    private val debug = builder.debug
    private val resourceInterceptor = builder.resourceInterceptor
    private val dynamicCachePath = builder.dynamicCachePath

    private val client: OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(builder.cachePath, builder.cacheSize))
        .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
        .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
        .build()

    /** Asset paths by file name, filled by initAssetsData. */
    private val assetFiles = ConcurrentHashMap<String, String>()

    /**
     * Indexes the files under the app's assets (in suffix mode only those with a cacheable
     * extension), on a background thread.
     */
    fun initAssetsData() {
        Thread {
            try {
                indexAssets("")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            log("assets indexed: ${assetFiles.size}")
        }.start()
    }

    private fun indexAssets(dir: String) {
        val names = context.assets.list(dir) ?: return
        for (name in names) {
            val path = if (dir.isEmpty()) name else "$dir/$name"
            val children = context.assets.list(path)
            if (!children.isNullOrEmpty()) {
                indexAssets(path)
            } else if (!assetsSuffixMod || extensionConfig.canCache(extensionOf(path))) {
                assetFiles[name] = path
            }
        }
    }

    /**
     * The response for url, or null to let the WebView load it itself (non-http URLs, resources
     * the config does not cache, and anything that cannot be fetched or found).
     */
    fun interceptRequest(url: String, headers: Map<String, String>?): WebResourceResponse? {
        if (!url.startsWith("http", true)) return null
        if (!resourceInterceptor.interceptor(url)) return null
        val extension = extensionOf(Uri.parse(url).path ?: "")
        if (!extensionConfig.canCache(extension)) return null
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: return null

        fromAssets(url)?.let {
            log("assets hit: $url")
            return WebResourceResponse(mimeType, "", it)
        }
        val cacheFile = File(dynamicCachePath, MD5Utils.getMD5(url))
        try {
            val request = Request.Builder().url(url)
            headers?.forEach { (key, value) -> request.header(key, value) }
            client.newCall(request.build()).execute().use { response ->
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    val bytes = body.bytes()
                    saveDynamic(cacheFile, bytes)
                    log("network: $url")
                    return WebResourceResponse(mimeType, "", ByteArrayInputStream(bytes))
                }
            }
        } catch (e: Exception) {
            log("fetch failed: $url $e")
        }
        if (cacheFile.isFile) {
            log("dynamic cache hit: $url")
            return WebResourceResponse(mimeType, "", cacheFile.inputStream())
        }
        return null
    }

    private fun fromAssets(url: String) = try {
        val path = Uri.parse(url).path ?: ""
        val assetPath = assetFiles[path.substringAfterLast('/')]
        if (assetPath != null && path.endsWith("/$assetPath")) context.assets.open(assetPath) else null
    } catch (e: Exception) {
        null
    }

    private fun saveDynamic(file: File, bytes: ByteArray) {
        try {
            file.parentFile?.mkdirs()
            file.writeBytes(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun extensionOf(path: String): String =
        path.substringAfterLast('/').substringAfterLast('.', "").lowercase()

    private fun log(message: String) {
        if (debug) Log.d("WebViewCache", message)
    }

    /**
     * Settings of the interceptor; build() makes the interceptor from them.
     */
    class Builder(val context: Context) {
        var cachePath: File = File(context.cacheDir, "webview_cache")
            private set
        var dynamicCachePath: File = File(context.cacheDir, "dynamic_webview_cache")
            private set
        var cacheSize: Long = 100L * 1024 * 1024
            private set
        var connectTimeoutSecond: Long = 20
            private set
        var readTimeoutSecond: Long = 20
            private set
        var cacheExtensionConfig = CacheExtensionConfig()
            private set
        var assetsSuffixMod = false
            private set
        var debug = false
            private set
        var resourceInterceptor = ResourceInterceptor { true }
            private set

        fun setCachePath(file: File) = apply { cachePath = file }

        fun setDynamicCachePath(file: File) = apply { dynamicCachePath = file }

        fun setCacheSize(size: Long) = apply { cacheSize = size }

        fun setConnectTimeoutSecond(seconds: Long) = apply { connectTimeoutSecond = seconds }

        fun setReadTimeoutSecond(seconds: Long) = apply { readTimeoutSecond = seconds }

        fun setCacheExtensionConfig(config: CacheExtensionConfig) = apply { cacheExtensionConfig = config }

        fun isAssetsSuffixMod(suffixMod: Boolean) = apply { assetsSuffixMod = suffixMod }

        fun setDebug(isDebug: Boolean) = apply { debug = isDebug }

        fun setResourceInterceptor(interceptor: ResourceInterceptor) = apply { resourceInterceptor = interceptor }

        fun build() = WebViewCacheInterceptor(this)
    }
}
