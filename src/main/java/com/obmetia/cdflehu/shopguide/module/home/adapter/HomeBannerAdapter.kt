/*
 * Feeds banner items into a banner widget as full-size ImageViews, each loading its item's image
 * URL with Glide.
 */
package com.obmetia.cdflehu.shopguide.module.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(imageUrls: List<HomeConfigItem>, val context: Context?) :
        BannerAdapter<HomeConfigItem, HomeBannerAdapter.ImageHolder>(imageUrls) {

    override fun onBindView(holder: ImageHolder?, data: HomeConfigItem?, position: Int, size: Int) {
        if (holder != null) {
            // With a null context nothing is loaded, and the recycled view keeps its previous
            // image.
            context?.let {
                Glide.with(it).load(data?.imageUrl).into(holder.imageView)
            }
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val view = ImageView(parent?.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // CENTER shows the image centred at its own size, with no scaling.
        view.scaleType = ImageView.ScaleType.CENTER
        return ImageHolder(view)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder always passes a bare ImageView as the holder's
         * view.
         */
        var imageView: ImageView = view as ImageView
    }
}
