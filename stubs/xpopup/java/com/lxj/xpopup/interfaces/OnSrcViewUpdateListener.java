// Stand-in for XPopup's OnSrcViewUpdateListener, written for this project's callers
// (ImageViewerHelper, GoodsDetailActivity); not the library's code. The image viewer calls it with the
// new page index each time the shown page changes.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
