// Part of the stand-in for XPopup, written for this project's callers; not the library's code.
// The options that XPopup.Builder collects and hands to a popup through asCustom / asImageViewer.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    /** Fixed height of the popup content in px; 0 lets the content decide. */
    public int popupHeight;
    /** Upper bound of the popup content height in px; 0 means no bound. */
    public int maxHeight;
    /** Resize the window while the popup shows, so an open keyboard pushes it up. */
    public boolean moveUpToKeyboard = true;
    /** Kept for the callers that pass it; the stand-in has no drag gesture (they all pass false). */
    public boolean enableDrag = true;
    /** Empty the popup on dismiss, so the next show() inflates and runs onCreate() again. */
    public boolean isDestroyOnDismiss;
    /** Dim the screen behind the popup. */
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    /** The view an AttachPopupView is placed next to. */
    public View atView;
    public SimpleCallback xPopupCallback;
}
