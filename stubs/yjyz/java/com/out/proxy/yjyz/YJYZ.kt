// Stand-in for the one-key (operator) login SDK's entry point YJYZ, written for this project's
// callers (YJDLManager); not the SDK's code. There is no operator gateway here, so the service
// answers that one-key login is not available: isSupportLogin() is false, pre-login and the auth
// page call onError, and the app falls back to its own SMS login.
package com.out.proxy.yjyz

import android.content.Context
import com.out.proxy.yjyz.entity.UiConfig

object YJYZ {

    private var appContext: Context? = null
    private var appKey: String? = null
    private var appSecret: String? = null
    private var policyGranted = false

    fun init(context: Context, key: String?, secret: String?) {
        appContext = context.applicationContext ?: context
        appKey = key
        appSecret = secret
    }

    fun submitPolicyGrantResult(granted: Boolean) {
        policyGranted = granted
    }

    /** No operator network can be reached for a one-key login here. */
    fun isSupportLogin(): Boolean = false

    fun preLogin(): PreLogin = PreLogin()

    fun login(): Login = Login()

    /** No auth page is ever opened by this stand-in, so there is nothing to close. */
    fun finishAuthActivity() {
    }

    /** No auth page is ever opened by this stand-in, so there is nothing to refresh. */
    fun refreshAuthActivity() {
    }

    internal fun notAvailable(): Throwable =
        UnsupportedOperationException("one-key login is not available on this device")
}

/** Pre-login request (fetches the masked number and operator in the real service). */
class PreLogin internal constructor() {
    private var debug = false
    private val disabledOperators = BooleanArray(3)

    fun defaultImpl(): PreLogin = this

    fun setDebug(debug: Boolean): PreLogin {
        this.debug = debug
        return this
    }

    /** Operators in the order China Mobile, China Unicom, China Telecom. */
    fun disableOperator(cmcc: Boolean, cucc: Boolean, ctcc: Boolean): PreLogin {
        disabledOperators[0] = cmcc
        disabledOperators[1] = cucc
        disabledOperators[2] = ctcc
        return this
    }

    fun getToken(callback: PreLoginCallback.() -> Unit) {
        val result = PreLoginCallback().apply(callback)
        result.error?.invoke(YJYZ.notAvailable())
    }
}

/** Kotlin DSL receiver of PreLogin.getToken. */
class PreLoginCallback internal constructor() {
    internal var error: ((Throwable) -> Unit)? = null
    internal var complete: (() -> Unit)? = null

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }

    fun onComplete(block: () -> Unit) {
        complete = block
    }
}

/** Login request that opens the SDK's auth page in the real service. */
class Login internal constructor() {
    private var autoDismiss = true
    private var uiConfig: UiConfig? = null
    private var landscapeUiConfig: UiConfig? = null

    fun defaultImpl(): Login = this

    fun autoDismissAuthActivity(autoDismiss: Boolean): Login {
        this.autoDismiss = autoDismiss
        return this
    }

    fun setUiConfig(uiConfig: UiConfig?, landscapeUiConfig: UiConfig?): Login {
        this.uiConfig = uiConfig
        this.landscapeUiConfig = landscapeUiConfig
        return this
    }

    /** No auth page can be shown: the callback's onError is called at once. */
    fun openAuth(callback: AuthCallback.() -> Unit) {
        val result = AuthCallback().apply(callback)
        result.error?.invoke(YJYZ.notAvailable())
    }
}

/** Kotlin DSL receiver of Login.openAuth. */
class AuthCallback internal constructor() {
    internal var otherLogin: (() -> Unit)? = null
    internal var cancel: (() -> Unit)? = null
    internal var complete: ((YJYZResult) -> Unit)? = null
    internal var error: ((Throwable?) -> Unit)? = null
    internal var otherCallback: ((Int) -> Unit)? = null

    fun onOtherLogin(block: () -> Unit) {
        otherLogin = block
    }

    fun onCancel(block: () -> Unit) {
        cancel = block
    }

    fun onComplete(block: (YJYZResult) -> Unit) {
        complete = block
    }

    fun onError(block: (Throwable?) -> Unit) {
        error = block
    }

    fun authActivityOtherCallback(block: (Int) -> Unit) {
        otherCallback = block
    }
}
