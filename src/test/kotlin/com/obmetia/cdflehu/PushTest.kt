package com.obmetia.cdflehu

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.deal.module.goods.GoodsDetailActivity
import com.obmetia.cdflehu.module.main.MainActivity
import com.obmetia.cdflehu.module.splash.SplashActivity
import com.obmetia.cdflehu.push.service.PushMessageIntentService
import com.obmetia.cdflehu.user.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** After consent the push device id is kept, an SMS login binds it to the account, and a notification's link opens its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun next(cls: Class<*>): Intent {
        var next: Intent? = null
        StandIn.await {
            next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            next != null
        }
        return next!!
    }

    @Test
    fun loginBindsThePushDeviceAndANotificationClickOpensItsLink() {
        // agreed on an earlier start: the process start registered push
        val deviceId = PushServiceFactory.getCloudPushService().deviceId
        StandIn.await { UserManager.aliPushDeviceId == deviceId }

        val mobile = "13800000054"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edName).setText(mobile)
        login.findViewById<View>(R.id.tvGetVerificationCode).performClick()
        StandIn.await { StandIn.server.lastSmsCode(mobile) != null }
        login.findViewById<EditText>(R.id.edCode).setText(StandIn.server.lastSmsCode(mobile))
        login.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        login.findViewById<View>(R.id.btnLogin).performClick()
        // (the device id is the process's: earlier starts in this JVM bound it to their users)
        StandIn.await { UserManager.isLogin && StandIn.server.pushBindings()[deviceId] == UserManager.userId }

        // The user opens a notification carrying a goods link: the app starts from the splash and opens that goods.
        val opened = PushServiceFactory.notificationOpenedIntent(app, "新品", "商品上新", """{"url":"obmetia://lehu/item?goodsID=4"}""")
        Robolectric.buildIntentService(PushMessageIntentService::class.java, opened).create().handleIntent()
        Robolectric.buildActivity(SplashActivity::class.java, next(SplashActivity::class.java)).setup()
        Robolectric.buildActivity(MainActivity::class.java, next(MainActivity::class.java)).setup()
        assertEquals("4", next(GoodsDetailActivity::class.java).getStringExtra("goodsID"))

        // Logging out unbinds the device.
        UserManager.clear()
        StandIn.await { !StandIn.server.pushBindings().containsKey(deviceId) }
    }
}
