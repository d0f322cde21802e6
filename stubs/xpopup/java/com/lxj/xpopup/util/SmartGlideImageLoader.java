// Stand-in for XPopup's SmartGlideImageLoader, written for this project's callers (ImageViewerHelper,
// GoodsDetailActivity); not the library's code. Draws images with Glide, showing the given drawable
// while loading and on error, and fetches image files through Glide's download cache.
package com.lxj.xpopup.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import android.graphics.drawable.Drawable;

import java.io.File;

public class SmartGlideImageLoader implements XPopupImageLoader {

    private final int placeholderRes;

    public SmartGlideImageLoader() {
        this(0);
    }

    public SmartGlideImageLoader(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(imageView).load(uri);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes).error(placeholderRes);
        }
        request.into(imageView);
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
