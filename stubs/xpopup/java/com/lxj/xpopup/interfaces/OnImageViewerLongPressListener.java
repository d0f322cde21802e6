// Stand-in for XPopup's OnImageViewerLongPressListener, written for this project's callers (the last
// argument of XPopup.Builder.asImageViewer, passed as null there); not the library's code. The image
// viewer calls it when a page is long-pressed.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnImageViewerLongPressListener {
    void onLongPressed(ImageViewerPopupView popupView, int position);
}
