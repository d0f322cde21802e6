/*
 * Glide target that takes an image downloaded as a File and shows it in the given image view by
 * setting the file's Uri on it.
 */
package com.obmetia.cdflehu.deal.module.goods

import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File

class ShowPicTarget(private val imageView: AppCompatImageView) : SimpleTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val uri = Uri.fromFile(resource)
        imageView.setImageURI(uri)
    }
}
