/*
 * Opens XPopup image viewers that start from a source AppCompatImageView. Images load with
 * SmartGlideImageLoader, using bg_f5f5f5 as the loading drawable, and the save button and
 * placeholder are hidden. showSingleImg shows one url, destroys the viewer on dismiss and hides
 * the indicator. showMultiImg pages through a list of ImageBean from currentPosition and forwards
 * each page change to an optional OnChangeCallback.
 */
package com.obmetia.cdflehu.base.widget.xpop

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.obmetia.cdflehu.base.R
import com.obmetia.cdflehu.base.util.getDp
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageBean
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.util.SmartGlideImageLoader

object ImageViewerHelper {
    /**
     * 显示单图
     */
    fun showSingleImg(imageView: AppCompatImageView, url: String) {
        // The arguments are positional and follow XPopup's single-image asImageViewer overload, so
        // their order must stay in step with it. The 0 goes in the slot where the multi-image call
        // passes getDp(10).
        XPopup.Builder(imageView.context)
            .isDestroyOnDismiss(true)
            .asImageViewer(
                imageView,
                url,
                false,
                ContextCompat.getColor(imageView.context, R.color.bg_02_f5f5f5),
                Color.WHITE,
                0,
                false,
                Color.BLACK,
                SmartGlideImageLoader(R.drawable.bg_f5f5f5),
                null
            )
            .isShowSaveButton(false)
            .isShowPlaceholder(false)
            .isShowIndicator(false)
            .show()
    }

    /**
     * 显示多图
     */
    fun showMultiImg(
        imageView: AppCompatImageView,
        urls: List<ImageBean>,
        currentPosition: Int,
        changeCallback: OnChangeCallback?
    ) {
        // This builder never sets isDestroyOnDismiss. The listener below only reports the new page
        // index, so the viewer keeps the same imageView as its source view on every page.
        XPopup.Builder(imageView.context)
            .asImageViewer(
                imageView,
                currentPosition,
                urls,
                false,
                true,
                ContextCompat.getColor(imageView.context, R.color.bg_02_f5f5f5),
                Color.WHITE,
                getDp(10),
                false,
                Color.rgb(32, 36, 46),
                OnSrcViewUpdateListener { _, position -> // 当前Pager位置变化
                    changeCallback?.onChange(position)
                },
                SmartGlideImageLoader(R.drawable.bg_f5f5f5), // 图片加载器
                null
            )
            .isShowSaveButton(false)
            .isShowPlaceholder(false)
            .show()
    }

    /**
     * Receives the index of the page now shown, as given by the viewer's OnSrcViewUpdateListener.
     * When showMultiImg gets null, these changes are dropped.
     */
    interface OnChangeCallback {
        fun onChange(position: Int)
    }
}
