/*
 * Settings for a captured photo: compression flag, directory name, temp file prefix.
 */
package com.obmetia.cdflehu.base.ui.photo

data class PhotoConfig(
    val needCompress: Boolean = true,
    val myDirName: String, // 图片路径
    val tempFilePrefix: String = "pic_"  // 临时文件前缀
)
