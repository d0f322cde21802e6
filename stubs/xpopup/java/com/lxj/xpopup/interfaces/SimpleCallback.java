// Stand-in for XPopup's SimpleCallback, written for this project's callers (DialogHelper.showDialog);
// not the library's code. BasePopupView calls these hooks as a popup is created, shown and dismissed;
// each does nothing unless overridden.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {

    /** After the popup's content was created and its onCreate() ran (again after a destroying dismiss). */
    public void onCreated(BasePopupView popupView) {
    }

    /** Just before the popup is added to the screen. */
    public void beforeShow(BasePopupView popupView) {
    }

    /** After the popup is on the screen. */
    public void onShow(BasePopupView popupView) {
    }

    /** When dismiss() starts, while the popup is still on the screen. */
    public void beforeDismiss(BasePopupView popupView) {
    }

    /** After the popup has been removed from the screen. */
    public void onDismiss(BasePopupView popupView) {
    }

    /** Back was pressed while the popup showed; return true to keep it open (the press is consumed). */
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }
}
