/*
 * Helpers that read, write, copy and delete files, mostly under the app's cache or files directory
 * taken from BaseAppUtils.getApp(). Most paths join that base directory, a subdirectory name and a
 * file name with slashes. The same cacheDir and file pair used to write a cache file must
 * therefore be used to read, test or delete it. Most methods catch exceptions, print the stack
 * trace and report failure as an empty string, null or false instead of throwing. The methods that
 * take an InputStream close it after copying, so callers must not reuse it.
 */
package com.obmetia.cdflehu.base.util

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object FileUtils {
    /**
     * 读取缓存文件
     *
     * @param file     文件名
     * @param cacheDir 缓存目录
     */
    fun readCache(file: String, cacheDir: String): String {
        // Returns the whole file decoded with Kotlin's default UTF-8 charset, or an empty string
        // when it is missing. An empty cached file and a missing one therefore look the same to
        // callers.
        val cacheFile = File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir + "/" + file)
        if (cacheFile.exists()) {
            return cacheFile.readText()
        }

        return ""
    }

    /**
     * 写缓存文件
     *
     * @param data     写入的内容
     * @param cacheDir 缓存目录
     * @param file     文件名
     */
    @Synchronized
    fun writeCache(data: String, cacheDir: String, file: String) {
        // @Synchronized locks the FileUtils object, so concurrent string writes wait for each
        // other; the stream overload and the readers do not take that lock.
        try {
            val cacheFile = File(BaseAppUtils.getApp().cacheDir.toString() + File.separator + cacheDir + File.separator + file)
            if (!cacheFile.exists()) {
                // Parent directories are created only when the file itself is missing; mkdirs
                // creates every missing level, so a cacheDir of "a/b" yields cache/a/b.
                if (cacheFile.parentFile == null || !cacheFile.parentFile.exists()) {
                    cacheFile.parentFile?.mkdirs()
                }
                cacheFile.createNewFile()
            }

            if (cacheFile.exists()) {
                // writeText replaces any earlier content rather than appending to it.
                cacheFile.writeText(data)
            }
        } catch (e: Exception) {
            // A failure is only logged, and the caller gets no signal that the cache was not
            // written.
            e.printStackTrace()
        }

    }

    /**
     * 写缓存文件
     *
     * @param inputStream InputStream
     * @param cacheDir    缓存目录
     * @param file        文件名
     * @return 写入成功返回true
     */
    fun writeCache(inputStream: InputStream?, cacheDir: String, file: String): Boolean {
        // Returns false for a null stream or any exception, including one thrown while closing; it
        // returns true only after the copy loop and both closes finish.
        if (null != inputStream) {
            try {
                val buf = ByteArray(2048)
                var readcount: Int = -1
                val cacheFile = File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir + "/" + file)
                val outputStream = FileOutputStream(cacheFile)
                try {
                    // read returns -1 at end of stream; otherwise it returns the count actually
                    // read, so a short final read of, for example, 500 bytes writes only those 500
                    // bytes.
                    do {
                        readcount = inputStream.read(buf)

                        if (readcount != -1) {
                            outputStream.write(buf, 0, readcount)
                        }
                    } while (readcount != -1)

                    outputStream.flush()
                } finally {
                    // The finally block runs even when read or write throws, and it also closes
                    // the caller's stream.
                    outputStream.close()
                    inputStream.close()
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }

    /**
     * 下载文件并写文件
     *
     * @param inputStream InputStream
     * @param cacheDir    缓存目录
     * @param fileName    文件名
     * @return File
     */
    fun getDownloadFile(inputStream: InputStream?, cacheDir: String, fileName: String): File? {
        // Uses the same copy loop as the stream overload of writeCache, but creates the cache
        // subdirectory first. It returns the written File, or null for a null stream or any
        // exception.
        if (null != inputStream) {
            try {
                val buf = ByteArray(2048)
                var readcount: Int = -1
                val directory = File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir)
                // mkdirs creates nested levels, so cacheDir may contain slashes.
                if (directory.exists().not()) {
                    directory.mkdirs()
                }
                val file = File(directory, fileName)
                val outputStream = FileOutputStream(file)
                try {
                    do {
                        readcount = inputStream.read(buf)

                        if (readcount != -1) {
                            outputStream.write(buf, 0, readcount)
                        }
                    } while (readcount != -1)

                    outputStream.flush()
                } finally {
                    outputStream.close()
                    inputStream.close()
                }
                return file
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * 清除缓存
     */
    fun clearCache(cacheDir: String) {
        // Removes the subdirectory itself along with its contents, through the recursive
        // deleteDirectory.
        deleteDirectory((BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir))
    }

    /**
     * 删除文件
     */
    fun clearCache(cacheDir: String, fileName: String) {
        // Only a regular file is deleted; a directory at that path is left in place.
        val file = File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir + "/" + fileName)
        if (file.isFile) {
            file.delete()
        }
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param filePath
     */
    fun deleteDirectory(filePath: String) {
        // Works depth-first: each child path is passed back into this method, so subdirectories
        // are emptied before their own delete, and the directory itself is deleted last.
        try {
            val file = File(filePath)
            if (!file.exists()) {
                return
            }
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                // listFiles returns null when the directory can't be listed; in that case only
                // deleting the directory itself is attempted.
                val files = file.listFiles()
                if (files == null || files.isEmpty()) {
                    file.delete()
                }
                if (files != null && files.isNotEmpty()) {
                    for (f in files) {
                        deleteDirectory(f.absolutePath)
                    }
                }
                file.delete()
            }
        } catch (e: Exception) {
            // An exception stops the walk, and anything already deleted stays deleted.
            e.printStackTrace()
        }

    }

    /**
     * 读取files文件
     *
     * @param filesDir 文件目录
     * @param file     文件名
     */
    fun readFilesDir(filesDir: String, file: String): String {
        // Mirrors readCache, but reads from the app's files directory, which the system does not
        // clear the way it may clear the cache directory.
        val dataFile = File(BaseAppUtils.getApp().filesDir.toString() + "/" + filesDir + "/" + file)
        if (dataFile.exists()) {
            return dataFile.readText()
        }

        return ""
    }

    /**
     * 写files文件
     *
     * @param data     写入的内容
     * @param filesDir 文件目录
     * @param file     文件名
     */
    fun writeFilesDir(data: String, filesDir: String, file: String) {
        // mkdir creates only the last path level, so a nested filesDir works only if its parents
        // already exist. Unlike writeCache, exceptions here reach the caller.
        val dirFile = File(BaseAppUtils.getApp().filesDir.toString() + "/" + filesDir)
        if (!dirFile.exists()) {
            dirFile.mkdir()
        }
        val dataFile = File(BaseAppUtils.getApp().filesDir.toString() + "/" + filesDir + "/" + file)
        if (!dataFile.exists()) {
            dataFile.createNewFile()
        }
        dataFile.writeText(data)
    }

    /**
     * Description: 获取File输入流
     *
     * @param cacheDir 缓存目录
     * @param file     文件名
     * @throws FileNotFoundException
     */
    @Throws(FileNotFoundException::class)
    fun getCacheFileInputStream(cacheDir: String, file: String): InputStream? {
        // Returns null when the file is missing; otherwise the caller owns the returned stream and
        // must close it.
        val cacheFile = File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir + "/" + file)
        if (cacheFile.exists()) {
            return FileInputStream(cacheFile)
        }
        return null
    }

    fun isCacheFileExists(cacheDir: String, file: String): Boolean {
        // Tests existence only, so a directory with that name also gives true.
        return File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir + "/" + file).exists()
    }

    fun isCacheExists(cacheDir: String): Boolean {
        try {
            // True when anything with this name exists under the cache directory; any exception
            // counts as absent.
            return File(BaseAppUtils.getApp().cacheDir.toString() + "/" + cacheDir).exists()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns null when the asset can't be opened; otherwise the text is built by
     * convertStreamToString, which also closes the stream.
     */
    fun loadFromAssets(context: Context, name: String): String? {
        var ims: InputStream? = null
        try {
            ims = context.assets.open(name)
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        if (ims != null)
            return convertStreamToString(ims)
        else
            return null

    }

    fun convertStreamToString(`is`: InputStream): String {
        /*
        * To convert the InputStream to String we use the BufferedReader.readLine()
        * method. We iterate until the BufferedReader return null which means
        * there's no more data to read. Each line will appended to a StringBuilder
        * and returned as String.
        */
        val reader = BufferedReader(InputStreamReader(`is`))
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        val sb = StringBuilder()

        var line: String? = null
        try {
            line = reader.readLine()
            while (line != null) {
                // readLine strips \r\n, \n or \r endings and a \n is added after every line, so
                // "a\r\nb" becomes "a\nb\n", with a trailing newline even if the input had none.
                sb.append(line + "\n")
                line = reader.readLine()
            }
        } catch (e: IOException) {
            // On a read error, the text gathered so far is returned.
            e.printStackTrace()
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return sb.toString()
    }

    fun getContentFromAssets(context: Context, path: String): String {
        var text = ""
        try {
            val inputStream = context.assets.open(path)
            inputStream.use {
                // Sizes the buffer from available() and decodes a single read as UTF-8; use closes
                // the stream even if read throws, and an IOException leaves the result empty.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                text = String(buffer, Charsets.UTF_8)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text
    }

    fun fileIsExists(strFile: String): Boolean {
        try {
            // Any exception raised while checking is treated as the file not existing.
            val f = File(strFile)
            if (!f.exists()) {
                return false
            }

        } catch (e: Exception) {

            return false
        }

        return true
    }

    fun copyFile(inputUri: Uri, outPutUri: Uri): Uri? {
        val contentResolver = BaseAppUtils.getApp().contentResolver
        // The output is opened first and returns null when the resolver gives no stream;
        // exceptions from opening either side or from copying are not caught.
        val opStream: OutputStream? = contentResolver.openOutputStream(outPutUri)
        if (opStream == null) return null

        // When the input can't be opened, the already opened output is closed before returning
        // null.
        val inputStream: InputStream = contentResolver.openInputStream(inputUri) ?: run {
            opStream.close()
            return null
        }

        // The nested use blocks close the input, then the output, even when copyTo throws.
        opStream.use { output ->
            inputStream.use { input ->
                input.copyTo(output)
            }
        }
        return outPutUri
    }

    /**
     * Copies srcFile into destDir under the same name, overwriting any file already there. Returns
     * false after logging when the source can't be opened or the copy fails.
     */
    fun copyFileToDir(srcFile: String?, destDir: String): Boolean {
        val destD = File(destDir)
        //如果目标路径不存在,则新建该目录
        if (!destD.exists()) {
            // mkdir creates only the last level; if parents are missing, opening the
            // FileOutputStream fails and false is returned.
            destD.mkdir()
        }

        // getName keeps only the last path element, so dir/a/b.png is written to destDir/b.png.
        val fileName = File(srcFile).getName()
        //目标目录+文件名 (注意这里是绝对目录);
        val newFile = destDir + "/" + fileName
        try {
            val fis = FileInputStream(srcFile) //读入原文件
            try {
                val fos = FileOutputStream(newFile)
                try {
                    val buf = ByteArray(1024)
                    var len: Int
                    len = fis.read(buf)
                    // The loop ends when read returns -1 at end of file; a count of 0 would also
                    // end it.
                    while (len > 0) {
                        fos.write(buf, 0, len)
                        len = fis.read(buf)
                    }
                } finally {
                    // The nested finally blocks close the output before the input, each even if
                    // the inner step throws.
                    fos.close()
                }
            } finally {
                fis.close()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false

    }

    /**
     * Performs the same copy as copyFileToDir, but uses the given fileName as the destination
     * name, so src a/b.png with fileName c.png ends up as destDir/c.png.
     */
    fun copyNavBarImageToDir(srcFile: String?, destDir: String, fileName: String): Boolean {
        val destD = File(destDir)
        //如果目标路径不存在,则新建该目录
        if (!destD.exists()) {
            destD.mkdir()
        }

        //目标目录+文件名 (注意这里是绝对目录);
        val newFile = destDir + "/" + fileName
        try {
            val fis = FileInputStream(srcFile) //读入原文件
            try {
                val fos = FileOutputStream(newFile)
                try {
                    val buf = ByteArray(1024)
                    var len: Int
                    len = fis.read(buf)
                    while (len > 0) {
                        fos.write(buf, 0, len)
                        len = fis.read(buf)
                    }
                } finally {
                    fos.close()
                }
            } finally {
                fis.close()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false

    }

    /**
     * 重命名文件
     *
     * @param oldPath 需要换名的文件
     * @param newPath 新文件名
     */
    fun renameFile(oldPath: String?, newPath: String?) {
        val f = File(oldPath)
        val f1 = File(newPath)
        // renameTo reports failure only through its Boolean result, which this method does not
        // return.
        f.renameTo(f1)
    }

    /**
     * 获取文件目录下的所有名字
     *
     * @param path
     * @return
     */
    fun getFilesAllName(path: String?): List<String>? {
        // listFiles returns null when the path isn't a readable directory; that case is logged and
        // returned as null, while an empty directory gives an empty list.
        val file = File(path)
        val files = file.listFiles()
        if (files == null) {
            Log.e("error", "空目录")
            return null
        }
        val s = ArrayList<String>()
        for (i in files.indices) {
            // Only bare names are collected, not paths, in whatever order listFiles returns them.
            s.add(files[i].name)
        }
        return s
    }

    /**
     * 是否具有root执行权限
     *
     * @return true为有root权限，false则反之
     */
    fun isSuEnable(): Boolean {
        // Checks only for an executable file named su in these directories and returns true
        // on the first match.
        val paths = arrayOf("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/")

        try {
            for (path in paths) {
                val file = File(path + "su")
                if (file.exists() && file.canExecute()) {
                    return true
                }
            }
        } catch (e: Exception) {
            // An exception while probing stops the scan, and the method returns false.
            e.printStackTrace()
        }

        return false
    }
}
