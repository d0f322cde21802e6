/*
 * Sets up the WebView resource cache once, with the Application as context. A builder gets a
 * static cache directory and a dynamic cache directory under the app cache dir, a 100 MB size
 * limit (104,857,600 bytes) and 20-second connect and read timeouts. It also gets suffix rules
 * shared with the assets mapping, the debug flag and an interceptor filter that accepts every
 * resource. The builder is then applied to the shared interceptor instance.
 */
package com.obmetia.cdflehu.base.ui.webview

import android.app.Application
import com.obmetia.cdflehu.base.ui.webview.config.CacheExtensionConfig
import java.io.File

object WebViewCacheManager {

    fun init(context: Application, isDebug: Boolean) {
        val cacheInterceptorConfigbuilder = WebViewCacheInterceptor.Builder(context)

        // 设置缓存目录
        cacheInterceptorConfigbuilder
            .setCachePath(File(context.getCacheDir(), "cache_path_name"))

            // 动态缓存目录
            .setDynamicCachePath(File(context.getCacheDir(), "dynamic_webview_cache"))

            // 设置缓存大小，100M
            .setCacheSize((100 * 1024 * 1024).toLong())

            // 连接超时时长设置
            .setConnectTimeoutSecond(20)

            // 读取数据超时时长设置
            .setReadTimeoutSecond(20)

        // 设置缓存文件扩展模式，CacheExtensionConfig 配置缓存文件的具体后缀名
        cacheInterceptorConfigbuilder.setCacheExtensionConfig(CacheExtensionConfig())
        // 设置assets文件映射支持扩展和CacheExtensionConfig一致
        cacheInterceptorConfigbuilder.isAssetsSuffixMod(true)
        // 调试模式设置
        cacheInterceptorConfigbuilder.setDebug(isDebug)

        // 拦截所有资源
        cacheInterceptorConfigbuilder.setResourceInterceptor { true }
        // The builder is applied to the shared instance first, and the assets data is loaded only
        // afterwards, on that same configured instance.
        WebViewCacheInterceptorInst.getInstance().init(cacheInterceptorConfigbuilder)
        WebViewCacheInterceptorInst.getInstance().initAssetsData()
    }
}
