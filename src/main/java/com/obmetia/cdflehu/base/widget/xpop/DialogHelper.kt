/*
 * Shows an already built XPopup view through a fresh XPopup builder, always with dragging
 * disabled, and returns the shown BasePopupView so the caller can dismiss it later. The builder
 * context comes from the popup view itself.
 */
package com.obmetia.cdflehu.base.widget.xpop

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.SimpleCallback

object DialogHelper {

    /**
     * @param customView 自定义弹窗布局
     * @param isDestroyOnDismiss 是否在 dismiss 后销毁弹窗，默认 false
     * @param isMoveUpToKeyboard 是否跟随键盘, 默认 true
     * @param popupViewHeight 弹出视图的高度
     * @param maxHeight 弹出视图的最大高度
     * */
    fun showBottomDialog(
        customView: BottomPopupView,
        isDestroyOnDismiss: Boolean = false,
        isMoveUpToKeyboard: Boolean = true,
        popupViewHeight: Int = 0,
        maxHeight: Int = 0
    ): BasePopupView {
        // isDestroyOnDismiss defaults to false here, so the same bottom sheet instance can be
        // shown again after dismiss. popupViewHeight and maxHeight are passed through unchanged,
        // including the default 0.
        return XPopup.Builder(customView.context)
            .popupHeight(popupViewHeight)
            .maxHeight(maxHeight)
            .moveUpToKeyboard(isMoveUpToKeyboard)
            .enableDrag(false)
            .isDestroyOnDismiss(isDestroyOnDismiss)
            .asCustom(customView)
            .show()
    }

    fun showDialog(
        customView: BasePopupView,
        isDestroyOnDismiss: Boolean = true,
        isMoveUpToKeyboard: Boolean = true,
        popupViewHeight: Int = 0,
        callback: SimpleCallback? = null
    ): BasePopupView {
        // Unlike showBottomDialog, this sets no maxHeight, destroys the popup on dismiss by
        // default, and attaches the optional callback, which may be null.
        return XPopup.Builder(customView.context)
            .popupHeight(popupViewHeight)
            .moveUpToKeyboard(isMoveUpToKeyboard)
            .enableDrag(false)
            .setPopupCallback(callback)
            .isDestroyOnDismiss(isDestroyOnDismiss)
            .asCustom(customView)
            .show()
    }
}
