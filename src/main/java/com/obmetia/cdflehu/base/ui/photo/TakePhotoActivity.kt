/*
 * Opens the system camera as soon as the screen starts and has it write a jpg into a directory
 * prepared by PictureDirectoryUtil. On success, it passes that file's path, Uri, directory and
 * name to the search result page and closes. imageCapture stores picDir and fileName in fields so
 * that onActivityResult can rebuild the same File and Uri later. The activity finishes on cancel,
 * on any caught exception, and after navigating.
 */
package com.obmetia.cdflehu.base.ui.photo

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.PictureDirectoryUtil
import com.obmetia.cdflehu.base.view.BaseActivity
import java.io.File
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common/takePhoto")
class TakePhotoActivity : BaseActivity() {

    private val layoutId: Int = R.layout.webview_activity
    var picDir: String? = null
    private var fileName = ""

    companion object {
        private const val TAG = "TakePhotoActivity"
        // 通过FileProvider创建一个content类型的Uri
        private const val FILE_PROVIDER = "com.obmetia.cdflehu.fileprovider"
        private const val REQUEST_IMAGE_CAPTURE = 1
    }


    override fun getLayoutId(): Int {
        return this.layoutId
    }

    override fun setContentView() {
        setContentView(getLayoutId())
    }

    override fun initView() {
        super.initView()

        // The camera is launched from initView, so the activity shows only its layout until the
        // result returns.
        imageCapture()
    }


    /**
     * 图片拍照
     */
    private fun imageCapture() {
        var config = PhotoConfig(
            needCompress = true, // 是否压缩
            myDirName = File.separator + "search", // 存放图片的根目录
            tempFilePrefix = "pic_" // 临时文件前缀
        )


        // 生成保存拍摄图片
        fileName = config.tempFilePrefix + "_" + System.currentTimeMillis() + ".jpg"
        // With prefix "pic_" plus the added "_", the name comes out as "pic__<millis>.jpg"; both
        // it and picDir are kept in fields for onActivityResult.
        picDir = PictureDirectoryUtil.makePictureDirectory(this, config.myDirName)

        val intent: Intent
        try {
            val outputFile = File(picDir, fileName)
            var imageUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER, outputFile)
            } else {
                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                imageUri = Uri.fromFile(outputFile)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            Log.e(TAG, "拍照前 $imageUri")
            // The camera's answer comes back to onActivityResult with request code 1.
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, including cancel, goes to the else branch and finishes; an OK result
        // with a request code other than 1 does nothing and leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> {
                    // 拍照
                    try {
                        // The Uri is rebuilt with the same branch as in imageCapture, so it
                        // matches the one the camera wrote to.
                        val outputFile = File(picDir, fileName)
                        var imageUri: Uri? = null
                        var uri = ""
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER, outputFile)
                        } else {
                            imageUri = Uri.fromFile(outputFile)
                        }
                        val imagePath = outputFile.absolutePath
                        uri = imageUri.toString()
                        // The search page receives both the absolute path and the Uri string, plus
                        // the directory and the bare file name; the other text arguments are
                        // empty.
                        Navigation.toSearchResultPage("", SourceFromConstants.SOURCE_FROM_SEARCH_TITLE_CAMERA, "", "", "", searchPhotoFilePath = imagePath, searchPhotoUriString = uri, searchPhotoFileDir = picDir.toString(), searchPhotoFileName = fileName, "搜图")
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finish()
                    }
                }

            }

        } else{
            //如果取消了，就直接返回掉
            try {
                // finish only schedules closing, so the log line after it still runs.
                finish()
                Log.e(TAG, "result = $resultCode,request = $requestCode")
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }
        }
    }

}
