package com.obmetia.cdflehu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: the README's start (tools/start.sh) runs it by name with -Dstart.out=DIR and -Dstart.host=URL of
 * the backend stand-in. It does the host's part only: starts the manifest's launcher as a first start would,
 * taps what a user taps (consent, then the bottom bar's tabs), starts the launcher again as a second start,
 * and prints each screen it reaches as a view tree and writes it as a PNG into DIR.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = FirstStartApplication::class, qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    private lateinit var out: File

    @Test
    fun start() {
        val dir = System.getProperty("start.out")
        assumeTrue("set -Dstart.out=DIR", !dir.isNullOrEmpty())
        out = File(dir).apply { mkdirs() }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: " + launch.component)

        // First start: the privacy consent over the splash screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().visible().get()
        StandIn.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val consent = ShadowDialog.getLatestDialog()
        write("1-consent", consent.window!!.decorView)
        consent.findViewById<View>(R.id.tvConfirm).performClick()
        var main = mainFrom(splash)
        settle(4_000)
        write("2-home-first-start", main.window.decorView)

        // Second start: the splash ad that the first start cached, its skip countdown, then home.
        val splash2 = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().visible().get()
        StandIn.await { splash2.findViewById<ImageView>(R.id.imageView).drawable != null || splash2.isFinishing }
        write("3-splash-ad", splash2.window.decorView)
        main = mainFrom(splash2)
        settle(4_000)
        write("4-home", main.window.decorView)

        // The other tabs from the bottom bar.
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        listOf("5-store" to 1, "6-cart" to 2, "7-me" to 3).forEach { (name, index) ->
            bar.selectedItemId = bar.menu.getItem(index).itemId
            settle()
            write(name, main.window.decorView)
        }
    }

    /** Waits for the splash to start the main screen and starts it with the intent the splash built. */
    private fun mainFrom(splash: Activity): Activity {
        var next: Intent? = null
        StandIn.await(15_000) { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        println("splash started " + next!!.component)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
    }

    /** Lets the screen's requests answer and the main looper deliver them for a while. */
    private fun settle(ms: Long = 2_000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun write(name: String, root: View) {
        val w = 1233
        val h = 2673
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        println("== $name")
        dump(root, 0)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File(out, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility == View.GONE) return
        val id = if (v.id != View.NO_ID) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
