// Stand-in for XPopup's XPopupImageLoader, written for this project's callers
// (GoodsDetailActivity.ImageLoader, SmartGlideImageLoader); not the library's code. The image viewer
// asks it to draw each page's image, and for a file of the image when it is saved.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {

    /** Loads the image at uri into imageView (position is the index in the viewer's list). */
    void loadImage(int position, Object uri, ImageView imageView);

    /** Returns a local file holding the image at uri; called off the main thread. */
    File getImageFile(Context context, Object uri);
}
