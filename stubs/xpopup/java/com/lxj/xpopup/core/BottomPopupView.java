// Stand-in for XPopup's BottomPopupView, written for this project's callers (the bottom sheets under
// deal/module/, DialogHelper.showBottomDialog); not the library's code. The content spans the screen
// width at the bottom of the screen, as tall as it needs up to getMaxHeight() (or exactly the
// builder's popupHeight when one is set).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams createFrameLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }
}
