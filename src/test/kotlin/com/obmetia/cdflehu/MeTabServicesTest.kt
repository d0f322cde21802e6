/*
 * Exercises two tiles of the Me tab's grid on a 360 by 800 dp screen, where the grid shows. tap
 * finds a tile's position in the TabResourceAdapter's data by name, scrolls there, and clicks the
 * laid-out row whose tvName matches. Sharing the app is checked against the shares StandIn.server
 * stores. Online service is checked against the chats Unicorn reports as opened.
 */
package com.obmetia.cdflehu

import android.content.ClipboardManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.widget.dialog.ShareDialog
import com.obmetia.cdflehu.user.module.user.adapter.TabResourceAdapter
import com.qiyukf.unicorn.api.Unicorn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Share and customer service, as the "me" tab offers them (on a phone-sized screen, where its grid shows). */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w360dp-h800dp")
class MeTabServicesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps the tile named [name] in the tab's grid. */
    private fun FragmentActivity.tap(name: String) {
        val grid = findViewById<RecyclerView>(R.id.resourceRecyclerView)
        var tile: View? = null
        // Scrolls only once, before the wait, so the tile must already be in the adapter's data.
        // The wait then searches the laid-out children, since positions off screen have no view.
        grid.scrollToPosition((grid.adapter as TabResourceAdapter).data.indexOfFirst { it.name == name })
        StandIn.await {
            tile = (0 until grid.childCount).map { grid.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvName)?.text == name }
            tile != null
        }
        tile!!.performClick()
    }

    @Test
    fun shareAppCopiesTheLinkWithTheServersShareId() {
        // The condition given to openMeTab waits until shareAPP is set, before any tap.
        val main = openMeTab { it.shareAPP != null }
        main.tap("分享App")
        var dialog: ShareDialog? = null
        StandIn.await { main.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().firstOrNull()?.also { dialog = it }?.mRootView != null }
        dialog!!.mRootView!!.findViewById<View>(R.id.share_copy).performClick()

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The copy target puts the link on the system clipboard; waiting for a clip covers any
        // delay before it lands.
        StandIn.await { clipboard.primaryClip != null }
        // Parses the copied text as a URI, so its shareId can be compared with the last share the
        // server stored. The link without its query is compared with html/share.html on the host.
        val link = Uri.parse(clipboard.primaryClip!!.getItemAt(0).text.toString())
        val share = StandIn.server.store().array("shares").last().asJsonObject
        assertEquals(share.get("shareId").asString, link.getQueryParameter("shareId"))
        assertEquals("复制链接", share.get("shareType").asString)
        assertEquals(StandIn.host + "html/share.html", link.buildUpon().clearQuery().build().toString())
    }

    @Test
    fun onlineServiceOpensTheChatForTheLoggedInUser() {
        logInBySms("13900000052")
        val main = openMeTab { it.shareAPP != null }
        // Counts the chats opened before the tap, so single() sees only the one this tap opened
        // and fails if there are none or several.
        val before = Unicorn.opened().size
        main.tap("在线客服")

        val chat = Unicorn.opened().drop(before).single()
        assertEquals(UserManager.userId, chat.userInfo.userId)
        // The user data is checked as raw text: the mobile must appear as a visible mobile_phone
        // entry.
        assertTrue(chat.userInfo.data.contains("\"mobile_phone\", \"hidden\":false, \"value\":\"13900000052\""))
        assertEquals(0L, chat.source.groupId)
    }
}
