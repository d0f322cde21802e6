/*
 * Reads a whole text file from the app's assets through the application's AssetManager and returns
 * its lines joined together. A null context gives an empty string. An IOException is printed, and
 * whatever was read before it is returned, so a missing file also yields an empty string. The
 * readers and stream are closed in the finally block, from the outermost wrapper inward.
 */
package com.obmetia.cdflehu.base.util

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 *
 * 读取assets文件夹下的文件工具
 */
object AssetsUtils {

    /**
     * 读取assets文件夹指定fileName的文件内容
     * @param context 上下文
     * @param fileName 文件名称
     * @return 文件内容 字符串格式，各行直接拼接
     */
    fun readStringFromAssets(context: Context?, fileName: String): String {
        if (context == null) {
            return ""
        }
        val assetManager = context.applicationContext.assets
        val stringBuffer = StringBuffer()
        var fileInputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufReader: BufferedReader? = null
        try {
            fileInputStream = assetManager.open(fileName) // 不可使用 java 中的 File 类操作
            inputStreamReader = InputStreamReader(fileInputStream)
            bufReader = BufferedReader(inputStreamReader)
            // 逐行读入
            var line: String? = bufReader.readLine()
            if (line != null) stringBuffer.append(line)
            while (true) {
                line = bufReader.readLine() ?: break
                stringBuffer.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufReader?.close()
                inputStreamReader?.close()
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return stringBuffer.toString()
    }
}
