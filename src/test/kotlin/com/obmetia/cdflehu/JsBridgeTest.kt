/*
 * Drives the H5 container's JS bridge without running any JavaScript. openPage routes to the
 * bridge page through Navigation and builds JsBridgeActivity from the intent it started. call
 * hands the object registered as "android" a JSON message with a fresh callbackId, and returns a
 * function that waits until the WebView's last evaluated script is the answer carrying that id.
 * The seq counter is shared by every call in one test, so each answer can be matched to its own
 * call even when several calls go out.
 */
package com.obmetia.cdflehu

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.ui.jsbridge.JsBridgeActivity
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.shopguide.module.flashsale.FlashSaleListActivity
import com.obmetia.cdflehu.user.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A page of the stand-in opened in the H5 container talks to the app through its JS bridge. A WebView runs
 * no JavaScript here, so each test calls the object the container binds as window.android with the JSON the
 * page (stubs/backend h5/bridge.html) sends, and reads the sunriseCalljs(...) answer the container evaluates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class JsBridgeTest {
    /**
     * A getter, so it is rebuilt from StandIn.host on each read. The same string is compared with
     * the WebView's last loaded URL.
     */
    private val pageUrl get() = StandIn.host + "h5/bridge.html"
    /**
     * JUnit makes a new instance per test, so numbering restarts each test. Every action shares
     * one counter: in aPageOfAnotherHostGetsNoAnswer the first call gets id getToken-1 and the
     * second getToken-2.
     */
    private var seq = 0

    @Before
    fun start() = loggedOut()

    /**
     * Waits until the application's shadow reports a started activity and keeps that intent.
     * nextStartedActivity takes the intent off the queue, so each started screen is returned only
     * once.
     */
    private fun nextStarted(): Intent {
        var next: Intent? = null
        StandIn.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Opens the page the way the app opens any H5 link, and reads it for a moment: the router drops a navigation
     * that comes within 800 ms (wall clock) of the last one.
     */
    private fun openPage(): JsBridgeActivity {
        Navigation.toH5(pageUrl)
        val page = Robolectric.buildActivity(JsBridgeActivity::class.java, nextStarted()).setup().get()
        // Waits past the 800 ms window described above, so routes the page asks for later are not
        // dropped as too close to this one.
        Thread.sleep(900)
        return page
    }

    /** Sends what the page sends for [action]; gives the page's answer once the container evaluates it. */
    private fun JsBridgeActivity.call(action: String, reqData: String = "{}"): () -> JsonObject {
        val id = "$action-${++seq}"
        // Reaches the activity through the interface registered under "android" rather than
        // calling it directly, so the call goes through the binding the page itself would use.
        val bridge = shadowOf(bridgeWebView).getJavascriptInterface("android") as JsBridgeActivity
        // reqData is spliced in unquoted, so callers must pass a JSON object literal; the default
        // is an empty object.
        bridge.obmetia("""{"action":"$action","reqData":$reqData,"callbackId":"$id","isRespond":true}""")
        // The answer is read lazily. A test can act first, for example finish a login screen or
        // tap a share target, and the page is answered later. Calling the function again re-reads
        // the last evaluated script.
        return {
            var answer = JsonObject()
            StandIn.await {
                // When nothing has been evaluated yet, the fallback parses to an empty object. It
                // has no callbackId, so the wait goes on.
                val js = shadowOf(bridgeWebView).lastEvaluatedJavascript ?: "sunriseCalljs({})"
                // Strips the sunriseCalljs( wrapper to get the JSON. An answer left over from an
                // earlier id fails the id check, and the wait continues.
                answer = JsonParser.parseString(js.removePrefix("sunriseCalljs(").removeSuffix(")")).asJsonObject
                answer.get("callbackId")?.asString == id
            }
            answer
        }
    }

    @Test
    fun pageSetsTitleReadsUserOpensScreenAndCloses() {
        val page = openPage()
        assertEquals(pageUrl, shadowOf(page.bridgeWebView).lastLoadedUrl)

        page.call("setTitle", """{"title":"限时活动","pageName":"h5_bridge"}""")
        StandIn.await { page.tvTitle.text == "限时活动" }

        // While logged out, getUserInfo answers with a msg only. After logInBySms the same action
        // carries the mobile inside data.
        assertEquals("未登录", page.call("getUserInfo")().get("msg").asString)
        logInBySms("13900000049")
        assertEquals("13900000049", page.call("getUserInfo")().getAsJsonObject("data").get("mobile").asString)

        // An app-scheme route sent by the page must start the flash-sale list. nextStarted
        // consumes that intent.
        page.call("openRoute", """{"route":"obmetia://lehu/flashSale"}""")
        assertEquals(FlashSaleListActivity::class.java.name, nextStarted().component!!.className)
        page.call("closePage")
        StandIn.await { page.isFinishing }
    }

    @Test
    fun loginLeftWithoutLoggingInAnswersThePageCancelled() {
        val page = openPage()
        val answer = page.call("login")
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted()).setup()
        // Leaving the login screen through pause, stop and destroy, without logging in, is what
        // the pending login call must answer as cancelled with code -1.
        login.pause().stop().destroy()
        assertEquals(-1, answer().get("code").asInt)
        assertEquals("用户取消", answer().get("msg").asString)
    }

    @Test
    fun loginAnswersThePageWithTheUserThoughAnotherEventCameFirst() {
        val page = openPage()
        val answer = page.call("login")
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted()).setup().get()
        // An unrelated CART_REFRESH event posted before the login checks that the pending answer
        // waits for the login itself, not for the first event the page hears.
        EventBusUtils.notifyEvent(EventType.CART_REFRESH, null)
        Account.smsLogin(login, "13900000050")
        assertEquals("13900000050", answer().getAsJsonObject("data").get("mobile").asString)
    }

    @Test
    fun aPageOfAnotherHostGetsNoAnswer() {
        val page = openPage()
        logInBySms("13900000051")
        assertTrue(page.call("getToken")().getAsJsonObject("data").get("isLogin").asBoolean)
        // After this load the bridge belongs to a page off the app's host. The second getToken, id
        // getToken-2, must get no answer.
        page.bridgeWebView.loadUrl("https://elsewhere.test/page.html") // a link followed off the app's host
        page.call("getToken")
        // Runs everything queued on the main looper, so any answer would already have been
        // evaluated before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The last evaluated script still holds getToken-1's answer, so it is not null. It must
        // not mention getToken-2.
        assertFalse(shadowOf(page.bridgeWebView).lastEvaluatedJavascript!!.contains("getToken-2"))
    }

    @Test
    fun shareToWechatWithoutWechatTellsTheUserAndAnswersThePageFailed() {
        val page = openPage()
        val answer = page.call("share", """{"title":"活动页","imgUrl":"${StandIn.host}img/share/h5.png","path":"$pageUrl","shareType":"WXWebPage","description":"限时活动"}""")
        var dialog: ShareDialog? = null
        // The share action opens a ShareDialog fragment. Waiting for its mRootView ensures its
        // share targets can be found.
        StandIn.await { page.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().firstOrNull()?.also { dialog = it }?.mRootView != null }
        // Tapping the WeChat target must both answer the page with a failure and show the toast
        // checked below.
        dialog!!.mRootView!!.findViewById<View>(R.id.web_wechat).performClick()
        assertEquals("失败", answer().get("msg").asString)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
    }
}
