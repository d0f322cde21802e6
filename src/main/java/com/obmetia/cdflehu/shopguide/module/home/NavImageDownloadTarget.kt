package com.obmetia.cdflehu.shopguide.module.home

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obmetia.cdflehu.base.util.FileUtils
import com.obmetia.cdflehu.base.util.PictureDirectoryUtil
import java.io.File

/** Copies the downloaded nav bar icon into the picture directory as the "normal" state image. */
class NavImageDownloadTarget(private val activity: FragmentActivity, private val directoryName: String) : SimpleTarget<File>() {
    /**
     * Glide calls this once the icon file is on disk. The copy is tagged "normal" to keep it
     * apart from the "selected" copy.
     */
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val dir = PictureDirectoryUtil.makePictureDirectory(activity, directoryName)
        FileUtils.copyNavBarImageToDir(resource.absolutePath, dir, "normal")
    }
}
