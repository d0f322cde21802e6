// Stand-in for the one-key login SDK's UiConfigBuilder, written for this project's callers
// (YJDLManager); not the SDK's code. Fluent setters that fill a UiConfig; build() returns it.
package com.out.proxy.yjyz.entity

import android.graphics.drawable.Drawable

class UiConfigBuilder {
    private val config = UiConfig()

    fun setBackgroundImgDrawable(value: Drawable?): UiConfigBuilder = apply { config.backgroundImgDrawable = value }

    fun setNavHidden(value: Boolean): UiConfigBuilder = apply { config.navHidden = value }

    fun setNavReturnImgDrawable(value: Drawable?): UiConfigBuilder = apply { config.navReturnImgDrawable = value }

    fun setNavReturnImgDrawableTopMargin(value: Int): UiConfigBuilder = apply { config.navReturnImgDrawableTopMargin = value }

    fun setNavReturnImgDrawableRightMargin(value: Int): UiConfigBuilder = apply { config.navReturnImgDrawableRightMargin = value }

    fun setLogoHidden(value: Boolean): UiConfigBuilder = apply { config.logoHidden = value }

    fun setPhoneTopMargin(value: Int): UiConfigBuilder = apply { config.phoneTopMargin = value }

    fun setPhoneSize(value: Int): UiConfigBuilder = apply { config.phoneSize = value }

    fun setPhoneColor(value: Int): UiConfigBuilder = apply { config.phoneColor = value }

    fun setFullScreen(value: Boolean): UiConfigBuilder = apply { config.fullScreen = value }

    fun setLoginBtnImgDrawable(value: Drawable?): UiConfigBuilder = apply { config.loginBtnImgDrawable = value }

    fun setLoginBtnTextSize(value: Int): UiConfigBuilder = apply { config.loginBtnTextSize = value }

    fun setLoginBtnAlignParentRight(value: Boolean): UiConfigBuilder = apply { config.loginBtnAlignParentRight = value }

    fun setLoginBtnTopMargin(value: Int): UiConfigBuilder = apply { config.loginBtnTopMargin = value }

    fun setLoginBtnWidth(value: Int): UiConfigBuilder = apply { config.loginBtnWidth = value }

    fun setLoginBtnHeight(value: Int): UiConfigBuilder = apply { config.loginBtnHeight = value }

    fun setLoginBtnLeftMargin(value: Int): UiConfigBuilder = apply { config.loginBtnLeftMargin = value }

    fun setLoginBtnRightMargin(value: Int): UiConfigBuilder = apply { config.loginBtnRightMargin = value }

    fun setCheckboxHidden(value: Boolean): UiConfigBuilder = apply { config.checkboxHidden = value }

    fun setCheckboxDefaultState(value: Boolean): UiConfigBuilder = apply { config.checkboxDefaultState = value }

    fun setCheckboxLeftMargin(value: Int): UiConfigBuilder = apply { config.checkboxLeftMargin = value }

    fun setCheckboxImgDrawable(value: Drawable?): UiConfigBuilder = apply { config.checkboxImgDrawable = value }

    fun setPrivacyHidden(value: Boolean): UiConfigBuilder = apply { config.privacyHidden = value }

    fun setPrivacyText(value: CharSequence?): UiConfigBuilder = apply { config.privacyText = value }

    fun setPrivacyTopMargin(value: Int): UiConfigBuilder = apply { config.privacyTopMargin = value }

    fun setPrivacyRightMargin(value: Int): UiConfigBuilder = apply { config.privacyRightMargin = value }

    fun setPrivacyGravityLeft(value: Boolean): UiConfigBuilder = apply { config.privacyGravityLeft = value }

    fun setPrivacyTextSize(value: Int): UiConfigBuilder = apply { config.privacyTextSize = value }

    fun setSwitchAccHidden(value: Boolean): UiConfigBuilder = apply { config.switchAccHidden = value }

    fun setSwitchAccTextSize(value: Int): UiConfigBuilder = apply { config.switchAccTextSize = value }

    fun setSwitchAccColor(value: Int): UiConfigBuilder = apply { config.switchAccColor = value }

    fun setSwitchAccTopMargin(value: Int): UiConfigBuilder = apply { config.switchAccTopMargin = value }

    fun setSwitchAccLeftMargin(value: Int): UiConfigBuilder = apply { config.switchAccLeftMargin = value }

    fun setSwitchAccRightMargin(value: Int): UiConfigBuilder = apply { config.switchAccRightMargin = value }

    fun setSwitchAccText(value: String?): UiConfigBuilder = apply { config.switchAccText = value }

    fun setDialogTheme(value: Boolean): UiConfigBuilder = apply { config.dialogTheme = value }

    fun setDialogAlignBottom(value: Boolean): UiConfigBuilder = apply { config.dialogAlignBottom = value }

    fun setSloganHidden(value: Boolean): UiConfigBuilder = apply { config.sloganHidden = value }

    fun setDialogLeftMargin(value: Int): UiConfigBuilder = apply { config.dialogLeftMargin = value }

    fun setDialogTopMargin(value: Int): UiConfigBuilder = apply { config.dialogTopMargin = value }

    fun setDialogHeight(value: Int): UiConfigBuilder = apply { config.dialogHeight = value }

    fun setStatusBarBlackMode(value: Boolean): UiConfigBuilder = apply { config.statusBarBlackMode = value }

    fun setStatusBarTransparent(value: Boolean): UiConfigBuilder = apply { config.statusBarTransparent = value }

    fun setStartActivityAnim(enterAnim: Int, exitAnim: Int): UiConfigBuilder = apply {
        config.startEnterAnim = enterAnim
        config.startExitAnim = exitAnim
    }

    fun setFinishActivityAnim(enterAnim: Int, exitAnim: Int): UiConfigBuilder = apply {
        config.finishEnterAnim = enterAnim
        config.finishExitAnim = exitAnim
    }

    fun build(): UiConfig = config
}
