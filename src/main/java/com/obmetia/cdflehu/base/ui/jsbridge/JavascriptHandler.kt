/*
 * Parses JSON messages from page script into JsMessage and dispatches on the action string. It
 * answers by building a sunriseCalljs(...) script that the host runs through
 * JavascriptHandlerCallBack.postMessage. Actions that need the UI, such as titles, routes,
 * sharing, buttons and closing the page, go to javascriptHandlerCallBack and are dropped while it
 * is null. Each reply copies the request's callbackId so the page can match it to its request. A
 * login requested while logged out is parked in mapRequest until postLoginMessage answers it, and
 * addButton keeps its message in shareMessage.
 */
package com.obmetia.cdflehu.base.ui.jsbridge

import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.eventbus.EventType
import com.google.gson.Gson
import com.google.gson.JsonObject

class JavascriptHandler {
    private val SET_TITLE = "setTitle"
    private val LOGIN = "login"
    private val GET_TOKEN = "getToken"
    private val GET_USER_INFO = "getUserInfo"
    private val CLOSE_PAGE = "closePage"
    private val OPEN_ROUTE = "openRoute"
    private val SHARE = "share"
    private val ADD_BUTTON = "addButton"
    private val GET_APPVERSION = "getAppVersion"

    val gson = Gson()
    var javascriptHandlerCallBack: JavascriptHandlerCallBack? = null
    /**
     * Pending requests keyed by action, so a second parked login replaces the first and only the
     * latest one gets an answer.
     */
    val mapRequest = HashMap<String, JsMessage>()

    var shareMessage: JsMessage? = null

    fun onJavascriptMessage(msg: String?) {
        if (msg.isNullOrEmpty()) {
            return
        }

        // Gson returns null for input such as the JSON literal null, and such messages are
        // dropped; malformed JSON throws from fromJson instead.
        val jsMessage = gson.fromJson(msg, JsMessage::class.java) ?: return
        onJavascriptRequest(jsMessage)
    }

    /**
     * The entry is removed as it is returned, so each parked request is answered at most once.
     */
    fun getRequest(action: String): JsMessage? {
        return mapRequest.remove(action)
    }

    fun postMessage(jsMessage: JsMessage?, data: JsRespData? = null) {
        if (jsMessage == null) {
            return
        }

        // Changes the caller's data object; with data null no callbackId is set, and the payload
        // below becomes the JSON literal null.
        data?.apply {
            callbackId = jsMessage.callbackId
        }

        val json = gson.toJson(data)

        // With json {"a":1} the script is sunriseCalljs({"a":1}), so the object reaches the page
        // as a literal argument, not a string.
        val javascriptMessage = String.format("sunriseCalljs(%s)", json)

        javascriptHandlerCallBack?.postMessage(javascriptMessage)
    }

    private fun onJavascriptRequest(jsMessage: JsMessage) {
        // Unknown or null actions match no branch and are ignored without a reply.
        when (jsMessage.action) {
            SET_TITLE -> setTitle(jsMessage)
            LOGIN -> login(jsMessage)
            GET_TOKEN -> getToken(jsMessage)
            GET_USER_INFO -> getUserInfo(jsMessage)
            CLOSE_PAGE -> closePage()
            OPEN_ROUTE -> openRoute(jsMessage)
            SHARE -> share(jsMessage)
            ADD_BUTTON -> addButton(jsMessage)
            GET_APPVERSION -> getAppVersion(jsMessage)
        }
    }

    /**
     * title and pageName are read separately, so a message may set either, both or neither.
     */
    private fun setTitle(jsMessage: JsMessage) {
        jsMessage.reqData?.apply {
            getAsJsonObject().apply {
                get("title")?.let {
                    javascriptHandlerCallBack?.setTitle(it.asString)
                }
                get("pageName")?.let {
                    javascriptHandlerCallBack?.setPageName(it.asString)
                }
            }
        }
    }

    /**
     * Logged in means an immediate reply with the user as JSON. Logged out asks the host to log in
     * and, only if the page wants a reply, parks the message for postLoginMessage.
     */
    private fun login(jsMessage: JsMessage){
        if (UserManager.isLogin) {
            if (jsMessage.isRespond == true){
                postMessage(jsMessage, JsRespData(gson.toJsonTree(UserManager.user)))
            }
        }else {
            javascriptHandlerCallBack?.login()

            if (jsMessage.isRespond == true) {
                // action cannot be null here, because dispatch already matched it against LOGIN.
                mapRequest[jsMessage.action!!] = jsMessage
            }
        }
    }

    fun postLoginMessage(type: EventType?) {
        // Only the login's own outcome answers a pending login; other events leave it waiting.
        if (type != EventType.LOGIN_SUCCESS && type != EventType.LOGIN_FAIL) return
        getRequest(LOGIN)?.apply {
            // Success replies with the current user; failure replies with no data and code -1.
            postMessage(this, if (EventType.LOGIN_SUCCESS == type) {
                JsRespData(gson.toJsonTree(UserManager.user))
            }else {
                JsRespData(null, "用户取消", -1)
            })
        }
    }

    /**
     * Replies whether the user is logged in or not and ignores isRespond; a null sensorsUserId is
     * sent as an empty string.
     */
    private fun getToken(jsMessage: JsMessage) {
        JsonObject().also {
            it.addProperty("isLogin", UserManager.isLogin)
            it.addProperty("accessToken", UserManager.accessToken)
            it.addProperty("userId", UserManager.sensorsUserId ?: "")
            postMessage(jsMessage,JsRespData(it))
        }
    }

    private fun getUserInfo(jsMessage: JsMessage) {
        // Also replies regardless of isRespond; a logged-out user gets no data and code -1.
        postMessage(jsMessage, if (UserManager.isLogin) {
            JsRespData(gson.toJsonTree(UserManager.user))
        } else {
            JsRespData(null, "未登录", -1)
        })
    }

    /**
     * No reply is sent for this action.
     */
    private fun closePage() {
        javascriptHandlerCallBack?.closePage()
    }

    private fun openRoute(jsMessage: JsMessage) {
        jsMessage.reqData?.let { reqData ->
            reqData.asJsonObject.let {
                it.get("route")?.let { route ->
                    javascriptHandlerCallBack?.navigationTo(route.asString)
                }
            }
        }
    }

    private fun share(jsMessage: JsMessage) {
        jsMessage.reqData?.apply {
            // Gson maps the fields of reqData onto ShareEntity.
            gson.fromJson(this, ShareEntity::class.java).apply {
                javascriptHandlerCallBack?.share(this) {
                    // Checked when the host reports the share result, which may come after this
                    // method has returned; success sends code 0 and failure sends -1.
                    if (jsMessage.isRespond == true) {
                        JsRespData(null, if (it) "成功" else "失败", if (it) 0 else -1).also { data ->
                            postMessage(jsMessage, data)
                        }
                    }
                }
            }
        }
    }

    private fun addButton(jsMessage: JsMessage) {
        jsMessage.reqData?.let { reqData ->
            reqData.asJsonObject.let {
                it.get("type")?.let { type ->
                    shareMessage = jsMessage
                    javascriptHandlerCallBack?.addButton(type.asString)
                }
            }
        }
    }

    /**
     * Replies regardless of isRespond, with the same version name used in the user agent.
     */
    private fun getAppVersion(jsMessage: JsMessage) {
        JsonObject().also {
            it.addProperty("appVersion", UserManager.getAppVersionName())
            postMessage(jsMessage,JsRespData(it))
        }
    }
}
