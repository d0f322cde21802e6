// Stand-in for XPopup's AttachPopupView, written for this project's callers (CompanySelectEmailPopup,
// OrderDetailMorePopup, OrderFareHintPopup shown with XPopup.Builder.atView); not the library's code.
// The content is placed just below the builder's atView, left edges aligned, or above it when there is
// not enough room below; it is kept inside the screen. Without an atView it is centred.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams createFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo.atView;
        FrameLayout frame = getPopupFrame();
        if (anchor == null || frame.getParent() != this) {
            return;
        }
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        anchor.getLocationInWindow(at);
        int width = right - left;
        int height = bottom - top;
        int frameWidth = frame.getMeasuredWidth();
        int frameHeight = frame.getMeasuredHeight();
        int anchorLeft = at[0] - own[0];
        int anchorTop = at[1] - own[1];
        int x = Math.max(0, Math.min(anchorLeft, width - frameWidth));
        int y = anchorTop + anchor.getHeight();
        if (y + frameHeight > height && anchorTop - frameHeight >= 0) {
            y = anchorTop - frameHeight;
        }
        frame.layout(x, y, x + frameWidth, y + frameHeight);
    }
}
