// Stand-in for XPopup's XPopup / XPopup.Builder, written for this project's callers (DialogHelper,
// ImageViewerHelper, GoodsDetailActivity, MoreClickListener, CompanyCertificationActivity); not the
// library's code. The builder collects options into a PopupInfo and hands them to the popup it
// returns (asCustom, asImageViewer); the popup then shows with show().
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class XPopup {

    private XPopup() {
    }

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;
        private XPopupImageLoader imageLoader;

        public Builder(Context context) {
            this.context = context;
        }

        /** Fixed content height in px; 0 leaves it to the content. */
        public Builder popupHeight(int height) {
            popupInfo.popupHeight = height;
            return this;
        }

        /** Largest content height in px; 0 means no bound (a subclass's getMaxHeight() wins). */
        public Builder maxHeight(int maxHeight) {
            popupInfo.maxHeight = maxHeight;
            return this;
        }

        public Builder moveUpToKeyboard(Boolean isMoveUp) {
            popupInfo.moveUpToKeyboard = isMoveUp == null || isMoveUp;
            return this;
        }

        /**
         * Only stored in this stub: no popup here reads enableDrag, whereas in XPopup it decides
         * whether a bottom popup can be dragged down to close.
         */
        public Builder enableDrag(boolean enableDrag) {
            popupInfo.enableDrag = enableDrag;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            popupInfo.isDestroyOnDismiss = isDestroyOnDismiss;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            popupInfo.xPopupCallback = callback;
            return this;
        }

        public Builder hasShadowBg(Boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg == null || hasShadowBg;
            return this;
        }

        public Builder atView(View atView) {
            popupInfo.atView = atView;
            return this;
        }

        /** Loader used by the asImageViewer forms that take none. */
        public Builder setXPopupImageLoader(XPopupImageLoader loader) {
            this.imageLoader = loader;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        /** One image, opened from srcView. */
        public ImageViewerPopupView asImageViewer(ImageView srcView, Object url, boolean isInfinite,
                                                  int placeholderColor, int placeholderStroke,
                                                  int placeholderRadius, boolean isShowSaveBtn,
                                                  int bgColor, XPopupImageLoader imageLoader,
                                                  OnImageViewerLongPressListener longPressListener) {
            ImageViewerPopupView viewer = newViewer()
                    .setSingleSrcView(srcView, url)
                    .isInfinite(isInfinite)
                    .setPlaceholderColor(placeholderColor)
                    .setPlaceholderStrokeColor(placeholderStroke)
                    .setPlaceholderRadius(placeholderRadius)
                    .isShowSaveButton(isShowSaveBtn)
                    .setBgColor(bgColor)
                    .setLongPressListener(longPressListener);
            if (imageLoader != null) {
                viewer.setXPopupImageLoader(imageLoader);
            }
            return viewer;
        }

        /** Several images, opened at currentPosition from srcView, with every option. */
        public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, List<?> urls,
                                                  boolean isInfinite, boolean isShowPlaceHolder,
                                                  int placeholderColor, int placeholderStroke,
                                                  int placeholderRadius, boolean isShowSaveBtn,
                                                  int bgColor, OnSrcViewUpdateListener srcViewUpdateListener,
                                                  XPopupImageLoader imageLoader,
                                                  OnImageViewerLongPressListener longPressListener) {
            ImageViewerPopupView viewer = newViewer()
                    .setSrcView(srcView, currentPosition)
                    .setImageUrls(urls)
                    .isInfinite(isInfinite)
                    .isShowPlaceholder(isShowPlaceHolder)
                    .setPlaceholderColor(placeholderColor)
                    .setPlaceholderStrokeColor(placeholderStroke)
                    .setPlaceholderRadius(placeholderRadius)
                    .isShowSaveButton(isShowSaveBtn)
                    .setBgColor(bgColor)
                    .setSrcViewUpdateListener(srcViewUpdateListener)
                    .setLongPressListener(longPressListener);
            if (imageLoader != null) {
                viewer.setXPopupImageLoader(imageLoader);
            }
            return viewer;
        }

        /** Several images, opened at currentPosition from srcView. */
        public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, List<?> urls,
                                                  OnSrcViewUpdateListener srcViewUpdateListener,
                                                  XPopupImageLoader imageLoader) {
            ImageViewerPopupView viewer = newViewer()
                    .setSrcView(srcView, currentPosition)
                    .setImageUrls(urls)
                    .setSrcViewUpdateListener(srcViewUpdateListener);
            if (imageLoader != null) {
                viewer.setXPopupImageLoader(imageLoader);
            }
            return viewer;
        }

        /**
         * The first imageCount of urls, opened at currentPosition from srcView, drawn by the loader
         * given to setXPopupImageLoader.
         */
        public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, int imageCount,
                                                  List<?> urls, OnSrcViewUpdateListener srcViewUpdateListener) {
            List<?> shown = urls;
            if (urls != null && imageCount >= 0 && imageCount < urls.size()) {
                shown = urls.subList(0, imageCount);
            }
            return newViewer()
                    .setSrcView(srcView, currentPosition)
                    .setImageUrls(shown)
                    .setSrcViewUpdateListener(srcViewUpdateListener);
        }

        private ImageViewerPopupView newViewer() {
            ImageViewerPopupView viewer = new ImageViewerPopupView(context);
            viewer.popupInfo = popupInfo;
            if (imageLoader != null) {
                viewer.setXPopupImageLoader(imageLoader);
            }
            return viewer;
        }
    }
}
