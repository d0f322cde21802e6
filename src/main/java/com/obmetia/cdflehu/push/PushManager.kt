/*
 * Sets up cloud push by creating the notification channel, initializing the push SDK with app
 * credentials, registering the device, calling HuaWeiRegister and MiPushRegister, and setting
 * PushMessageIntentService as the SDK's intent service. After a successful registration, the
 * device id is handed to the IPushService provider found at the push callback route. addAlias
 * works through the same service that the factory holds.
 */
package com.obmetia.cdflehu.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.obmetia.cdflehu.push.arouter.IPushService
import com.obmetia.cdflehu.push.service.PushMessageIntentService

/**
 * Description: 推送管理类
 */
object PushManager {
    const val TAG: String = "PushManager"

    /**
     * 阿里云推送初始化
     */
    fun initCloudPush(context: Application) {
        // The channel is created before registration, so it already exists when pushed
        // notifications start to arrive.
        createNotificationChannel(context)
        PushServiceFactory.init(
            PushInitConfig.Builder().application(context).appKey("YOUR_ALIYUN_APP_KEY")
                .appSecret("YOUR_ALIYUN_APP_SECRET").build()
        )
        // PushServiceFactory.init must run above before this fetch. Later calls in this object
        // read the service through the factory again.
        val pushService: CloudPushService = PushServiceFactory.getCloudPushService();
        // 开启日志到logcat，如果不需要查看可以删除
        pushService.setLogLevel(2)
        // The registration result arrives through this callback, and a failure is only logged with
        // its code and message.
        pushService.register(context, object : CommonCallback {
            // The route literal equals PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK. If no
            // provider is found there, provide returns null and the safe call drops the device id.
            override fun onSuccess(response: String?) {
                Log.i(TAG, "init cloudchannel success")
                // 获取设备id
                val cloudPushService = PushUtils.provide<IPushService>("/push/functionCallBack")
                var deviceId = PushServiceFactory.getCloudPushService().getDeviceId();

                cloudPushService?.setAliPushDeviceId(deviceId)

            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.e(
                    TAG,
                    "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage
                )
            }
        })
        //注册方法会自动判断是否支持华为系统推送，如不支持会跳过注册
        HuaWeiRegister.register(context)
        //注册方法会自动判断是否支持小米系统推送，如不支持会跳过注册。 这里辅助通道我们写的是小米
        MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // This runs after PushServiceFactory.init, because setIntentService reads the service from
        // the factory.
        setIntentService()
    }

    /**
     * 设置点击监听
     */
    private fun setIntentService() {
        PushServiceFactory.getCloudPushService()
            .setPushIntentService(PushMessageIntentService::class.java)
    }


    /**
     * 删除点击监听
     */
    private fun setBroadcastReceiver() {
        PushServiceFactory.getCloudPushService().setPushIntentService(null)
    }


    /**
     * The alias is passed through unchanged, null included, and both outcomes are logged at error
     * level together with the alias.
     */
    fun addAlias(alias: String?) {
        PushServiceFactory.getCloudPushService().addAlias(alias, object : CommonCallback {
            override fun onSuccess(s: String?) {
                Log.e(TAG, "add alias  + " + alias + " + success\n)");
            }

            override fun onFailed(errorCode: String, errorMsg: String) {
                Log.e(
                    TAG,
                    "add alias" + alias + " failed.errorCode: " + errorCode + ", errorMsg:" + errorMsg
                );
            }
        })
    }


    /**
     *创建个通道
     */
    private fun createNotificationChannel(context: Application) {
        // 在API>=26的时候，系统要求必须>=一个通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.需要兼容Android 8.0的推送，首先需要创建NotificationChannel并设置相关参数，之后所有的通知都需要传入对应的channelId，否则不会有弹窗、声音等提醒。
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name: CharSequence = ("系统消息")
            val description = "系统提示消息"
            val importance: Int = NotificationManager.IMPORTANCE_HIGH

            // Notifications need channel id "1" to get these settings. IMPORTANCE_HIGH lets them
            // show as heads-up, and repeated calls with the same id keep a single channel.
            val mChannel =
                NotificationChannel("1", name, importance)
            mChannel.setDescription(description)
            mChannel.enableLights(true)
            mChannel.setLightColor(Color.RED)
            // The vibration pattern alternates off and on durations in milliseconds, starting with
            // a 100 ms wait.
            mChannel.enableVibration(true)
            mChannel.setVibrationPattern(
                longArrayOf(
                    100,
                    200,
                    300,
                    400,
                    500,
                    400,
                    300,
                    200,
                    400
                )
            )
            manager.createNotificationChannel(mChannel)
        }

    }

}
