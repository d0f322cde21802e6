/*
 * Resolves directories for saving pictures. initCacheFile stores the app-specific external
 * Pictures path in APP_IMAGE_CACHE_DIR. makePictureDirectory reuses that path, or queries it again
 * when it is unset, and optionally appends and creates a subfolder. makePictureFile instead
 * targets the shared public Pictures directory.
 */
package com.obmetia.cdflehu.base.util

import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.File

object PictureDirectoryUtil {
    private const val TAG = "PictureDirectoryUtil"
    /**
     * Stays null until initCacheFile finds an external files directory. It is public and mutable,
     * so other code can replace it.
     */
    var APP_IMAGE_CACHE_DIR: String? = null

    fun initCacheFile(context: Context) {
        try {
            val file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (file != null) {
                APP_IMAGE_CACHE_DIR = file.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun makePictureDirectory(context: Context, directoryName: String?): String {
        var file: File? = null
        try {
            file = if (APP_IMAGE_CACHE_DIR == null) {
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            } else {
                File(APP_IMAGE_CACHE_DIR!!)
            }
        } catch (e: Exception) {
            //捕获不能访问文件的异常
        }
        // When no external directory is available the result is an empty string instead of a path,
        // so callers need to check for it.
        if (file == null) {
            return ""
        }
        if (!directoryName.isNullOrEmpty()) {
            file = File(file, directoryName)
        }
        // Creation errors are ignored, and the path is returned whether or not the folder now
        // exists.
        if (!file.exists()) {
            try {
                file.mkdirs()
            } catch (e: Exception) {
            }
        }
        return file.path
    }


    /** 创建图片文件夹**/
    fun makePictureFile(myDirName: String?): File? {
        // A null or blank name throws IllegalArgumentException with the message given here.
        require(!myDirName.isNullOrBlank()) { "创建文件夹名字不能为空" }
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val targetDir = File(baseDir, myDirName)
            if (!targetDir.exists()) {
                try {
                    targetDir.mkdirs()
                    Log.d(TAG, "mkdir success")
                } catch (e: Exception) {
                    Log.e(TAG, "exception->$e")
                }
            }
            targetDir
        } else {
            // Returns null when external storage is not mounted, without touching the file system.
            null
        }
    }

}
