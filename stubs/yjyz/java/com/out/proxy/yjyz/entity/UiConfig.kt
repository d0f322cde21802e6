// Stand-in for the one-key login SDK's UiConfig, written for this project's callers (YJDLManager);
// not the SDK's code. The look of the auth page, as set through UiConfigBuilder; the stand-in
// service never shows the page, so these values are only kept.
package com.out.proxy.yjyz.entity

import android.graphics.drawable.Drawable

class UiConfig internal constructor() {
    var backgroundImgDrawable: Drawable? = null
        internal set
    var navHidden: Boolean = false
        internal set
    var navReturnImgDrawable: Drawable? = null
        internal set
    var navReturnImgDrawableTopMargin: Int = 0
        internal set
    var navReturnImgDrawableRightMargin: Int = 0
        internal set
    var logoHidden: Boolean = false
        internal set
    var phoneTopMargin: Int = 0
        internal set
    var phoneSize: Int = 0
        internal set
    var phoneColor: Int = 0
        internal set
    var fullScreen: Boolean = false
        internal set
    var loginBtnImgDrawable: Drawable? = null
        internal set
    var loginBtnTextSize: Int = 0
        internal set
    var loginBtnAlignParentRight: Boolean = false
        internal set
    var loginBtnTopMargin: Int = 0
        internal set
    var loginBtnWidth: Int = 0
        internal set
    var loginBtnHeight: Int = 0
        internal set
    var loginBtnLeftMargin: Int = 0
        internal set
    var loginBtnRightMargin: Int = 0
        internal set
    var checkboxHidden: Boolean = false
        internal set
    var checkboxDefaultState: Boolean = false
        internal set
    var checkboxLeftMargin: Int = 0
        internal set
    var checkboxImgDrawable: Drawable? = null
        internal set
    var privacyHidden: Boolean = false
        internal set
    var privacyText: CharSequence? = null
        internal set
    var privacyTopMargin: Int = 0
        internal set
    var privacyRightMargin: Int = 0
        internal set
    var privacyGravityLeft: Boolean = false
        internal set
    var privacyTextSize: Int = 0
        internal set
    var switchAccHidden: Boolean = false
        internal set
    var switchAccTextSize: Int = 0
        internal set
    var switchAccColor: Int = 0
        internal set
    var switchAccTopMargin: Int = 0
        internal set
    var switchAccLeftMargin: Int = 0
        internal set
    var switchAccRightMargin: Int = 0
        internal set
    var switchAccText: String? = null
        internal set
    var dialogTheme: Boolean = false
        internal set
    var dialogAlignBottom: Boolean = false
        internal set
    var sloganHidden: Boolean = false
        internal set
    var dialogLeftMargin: Int = 0
        internal set
    var dialogTopMargin: Int = 0
        internal set
    var dialogHeight: Int = 0
        internal set
    var statusBarBlackMode: Boolean = false
        internal set
    var statusBarTransparent: Boolean = false
        internal set
    var startEnterAnim: Int = 0
        internal set
    var startExitAnim: Int = 0
        internal set
    var finishEnterAnim: Int = 0
        internal set
    var finishExitAnim: Int = 0
        internal set
}
