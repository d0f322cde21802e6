/*
 * Loads images from content URIs upright according to their EXIF orientation, and shrinks them by
 * lowering JPEG quality step by step until the encoded size fits a kilobyte limit. The result is
 * written to a file, a Base64 string or a byte array. loadBitmap feeds both compressImg and
 * compressImg2Base64 and relies on getRotate to turn the EXIF orientation into degrees; both
 * callers free their decoded bitmap through recycleBitmap after encoding. Other helpers resolve a
 * URI to a path, scale bitmaps, draw drawables and vectors onto bitmaps, read image bounds and
 * insert a file into the system gallery. The object keeps no state, and BaseAppUtils supplies the
 * app context where no Context is passed.
 */
package com.obmetia.cdflehu.base.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.exifinterface.media.ExifInterface
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 图片 utils
 */
object BitmapUtils {

    /**
     * Returns newFile after writing the compressed bytes, or null if decoding or writing fails.
     * Quality takes the values 100, 90 and so on down to 0, and the loop ends after quality 0 even
     * if the data is still too big, so the file can exceed maxByte.
     */
    fun compressImg(context: Context, inputUri: Uri, newFile: File, maxByte: Int = 500): File? {
        val bitmap: Bitmap = loadBitmap(context, inputUri) ?: return null
        val baos = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        // Integer division rounds down. With maxByte 500, a result of 512,999 bytes gives 500 and
        // ends the loop, so up to maxByte*1024+1023 bytes are accepted.
        while (baos.toByteArray().size / 1024 > maxByte && quality >= 10) {
            baos.reset()//重置baos即清空baos
            quality -= 10//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)//这里压缩quality%，把压缩后的数据存放到baos中
        }
        // 生成压缩图片
        val res = try {
            FileOutputStream(newFile).use { fos ->
                fos.write(baos.toByteArray())
                fos.flush()
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
        // The bitmap is recycled whether or not the write succeeded, since only the encoded bytes
        // are used after this point.
        recycleBitmap(bitmap)
        return if (res) {
            newFile
        } else null
    }

    /**
     * Runs the same quality loop as compressImg but returns the bytes Base64-encoded without line
     * breaks. It returns "" when decoding fails and also when the file write fails, even though
     * the string was already built.
     */
    fun compressImg2Base64(context: Context, inputUri: Uri, newFile: File, maxByte: Int = 500): String {
        val bitmap = loadBitmap(context, inputUri) ?: return ""
        val baos = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        while (baos.toByteArray().size / 1024 > maxByte && quality >= 10) {
            baos.reset()//重置baos即清空baos
            quality -= 10//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)//这里压缩quality%，把压缩后的数据存放到baos中
        }
        val byteArray = baos.toByteArray()
        // 生成压缩图片
        val isSuccess = try {
            FileOutputStream(newFile).use { fos ->
                fos.write(byteArray)
                fos.flush()
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
        val imgStr = Base64.encodeToString(byteArray, Base64.NO_WRAP)

        recycleBitmap(bitmap)
        return if (isSuccess) {
            imgStr
        } else {
            ""
        }
    }

    /**
     * Returns the decoded bitmap turned upright per its EXIF orientation, or null when the stream
     * can't be opened, the URI has no path, or the file is not found.
     */
    fun loadBitmap(context: Context, inputUri: Uri): Bitmap? {
        return try {
            // Because use is inline, a return null inside the block leaves loadBitmap itself, and
            // use still closes the stream first.
            context.contentResolver.openInputStream(inputUri)?.use { inputStream ->
                inputUri.path ?: return null
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // 解码后原流已读完，EXIF 需从新打开的流中读取
                val degree = context.contentResolver.openInputStream(inputUri)?.use { getRotate(ExifInterface(it)) } ?: 0
                if (degree == 0) {
                    bitmap
                } else {
                    val m = Matrix()
                    m.postRotate(degree.toFloat())
                    // Filtering smooths the rotated pixels. The unrotated source is recycled right
                    // after, so only one pixel buffer stays alive.
                    val rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                    recycleBitmap(bitmap)
                    rotateBitmap
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns "" for a null uri, an unknown scheme, a missing DATA column or any query exception.
     * A null scheme and the file scheme both use uri.path, while the content scheme reads the DATA
     * column of the first row from the content resolver.
     */
    fun getAbsolutePath(context: Context, uri: Uri?): String {
        var data = ""
        if (uri == null) {
            return data
        }
        when (uri.scheme) {
            null -> {
                data = uri.path ?: ""
            }
            ContentResolver.SCHEME_CONTENT -> {
                try {
                    context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null,
                            null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                            if (columnIndex > -1) {
                                data = cursor.getString(columnIndex)
                            }
                        }
                        // The cursor is closed by use on every path after reading its first row.
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            ContentResolver.SCHEME_FILE -> {
                data = uri.path ?: ""
            }
            else -> {

            }
        }
        return data

    }

    /**
     * Stretches the bitmap to the exact size given, without keeping the aspect ratio. For example,
     * 200x100 to 100x100 gives scaleWidth 0.5 and scaleHeight 1.0. No filtering is applied, and
     * origin is not recycled, so the caller owns both bitmaps.
     */
    fun sizeBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        // 为空则返回空
        if (origin == null) {
            return null
        }
        // 初始化
        val height = origin.height
        val width = origin.width
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 缩放
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        return newBitmap
    }

    /**
     * Only the three plain rotation tags map to degrees. A missing tag defaults to NORMAL, and
     * every other value, mirrored ones included, gives 0.
     */
    fun getRotate(exif: ExifInterface?): Int {
        exif ?: return 0
        var degree = 0
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            else -> {

            }
        }
        return degree
    }

    /**
     * 质量压缩，压缩结果不保留
     */
    fun compressBitmap(bitmap: Bitmap, maxByte: Int = 500) {
        // Runs the same loop as compressImg. Compressing leaves the bitmap unchanged and the bytes
        // are dropped, so calling this has no visible effect beyond the work done.
        val baos = ByteArrayOutputStream()
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        while (baos.toByteArray().size / 1024 > maxByte && options >= 10) {
            baos.reset()//重置baos即清空baos
            options -= 10//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)//这里压缩options%，把压缩后的数据存放到baos中
        }
    }

    /**
     * 这里使用的压缩方式也是质量压缩的方式
     *
     * 返回的是处理过的bytearray,并且不会生成文件
     */
    fun compressBitmapToByte(bitmap: Bitmap, maxByte: Int = 100): ByteArray {
        // The default limit is 100 KB rather than 500, and the returned bytes can still exceed it
        // once quality has reached 0.
        val baos = ByteArrayOutputStream()
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        while (baos.toByteArray().size / 1024 > maxByte && options >= 10) {
            // 重置baos即清空baos
            // 每次都减少10
            baos.reset()
            options -= 10
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        }
        return baos.toByteArray()
    }

    /**
     * Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    fun recycleBitmap(bitmap: Bitmap?) {
        bitmap ?: return
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * 以 RGB_565 格式加载资源图片
     */
    fun loadRGB565Image(resources: Resources, imageId: Int): Bitmap {
        // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeResource(resources, imageId, options)
    }

    fun drawableToBitmap(@DrawableRes drawableRes: Int): Bitmap? {
        // The !! throws NullPointerException when getDrawable returns null.
        val drawable = ResourceUtils.getDrawable(drawableRes)!!
        return drawableToBitmap(drawable)
    }

    /**
     * drawable转bitmap
     *
     * @param drawable drawable对象
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // For a BitmapDrawable the drawable's own bitmap is returned, not a copy, so recycling the
        // result also breaks the drawable.
        val ret = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            // Drawables without an intrinsic size, such as color drawables, report -1, which is
            // raised to 2 and gives a 2x2 bitmap.
            val w = drawable.intrinsicWidth.coerceAtLeast(2)
            val h = drawable.intrinsicHeight.coerceAtLeast(2)
            try {
                // Anything not reported as OPAQUE gets ARGB_8888 so transparency is kept. The
                // bounds match the canvas, so the drawable fills the whole bitmap.
                Bitmap.createBitmap(w, h, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565).apply {
                    val canvas = Canvas(this)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return ret
    }

    /**
     * 将图片存入系统相册(需要注意添加权限)
     */
    fun insertImage2SystemColumn(tempFile: File) {
        try {
            // Any exception from the insert or the broadcast is logged with a fixed message and
            // swallowed, so the caller is not told whether the image was added.
            val url = MediaStore.Images.Media.insertImage(BaseAppUtils.getApp().contentResolver, tempFile.absolutePath, tempFile.name, null)
            // 通知图库更新
            BaseAppUtils.getApp().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$url")))
        } catch (e: Exception) {
            Log.e("BitmapUtils", "插入相册异常")
        }
    }

    /**
     * 获取图片的宽高（只解析边界，不加载像素）
     */
    fun getImageSizeFromUri(uri: Uri?): Point? {
        if (uri == null) return null
        return try {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds, decodeFile returns null and only fills outWidth and
            // outHeight. If the file can't be decoded, both stay -1, so the result is Point(-1,
            // -1) rather than null.
            options.inJustDecodeBounds = true
            // uri.path is read as a plain file system path.
            BitmapFactory.decodeFile(uri.path, options)
            return Point(options.outWidth, options.outHeight)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * vector转bitmap
     *
     * @param drawableId 矢量图id
     */
    fun getBitmapFromVectorDrawable(drawableId: Int): Bitmap? {
        // 返回一个有继承Drawable的兼容Drawable类
        val drawable = VectorDrawableCompat.create(BaseAppUtils.getApp().resources, drawableId, null)
                ?: return null
        // 生成bitmap对象
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                ?: return null
        // 生成画布
        val canvas = Canvas(bitmap)
        // 设置画布的宽高大小，以维持矢量图的原比例或原形状
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        // 将此时的矢量图拷贝到画布中
        drawable.draw(canvas)
        // The bitmap is new and belongs to the caller, and its size is the vector's intrinsic
        // pixel size.
        return bitmap
    }
}
