/*
 * Shows or removes one ongoing debug notification, always under the id notifyCode. When isOpen is
 * false it only cancels that id. Otherwise it builds a broadcast PendingIntent aimed at
 * packageName and wires it to both the notification tap and the button in a custom heads-up
 * layout. It then posts the notification, and posting again with the same id replaces the earlier
 * one. The analytics helper calls bracket the PendingIntent creation and the notify call.
 */
package com.obmetia.cdflehu.debugtool.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.obmetia.cdflehu.debugtool.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

object NotifyManager {

    val notifyCode = 10_12_1111

    fun sendNovieNotification(title: String, body: String, iconId: Int, context: Context, packageName: String, isOpen: Boolean) {

        if (!isOpen) {
            val notifyManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notifyManager.cancel(notifyCode)
            return
        }

        val ACTION = "com.obmetia.cdflehu.debugtool.notify_dialog_action"
        val intentToClick = Intent(ACTION)
        // setPackage makes the broadcast explicit, so it is delivered only within packageName.
        intentToClick.setPackage(packageName)
        // FLAG_IMMUTABLE is used from API 23 up; older versions fall back to FLAG_UPDATE_CURRENT.
        val pendingFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        PushAutoTrackHelper.hookIntentGetBroadcast(context, notifyCode, intentToClick, pendingFlag);
        var pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(context, notifyCode, intentToClick, pendingFlag)
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, notifyCode, intentToClick, pendingFlag);

        val views = RemoteViews(packageName, R.layout.vapilog_notify_layout)
        views.setOnClickPendingIntent(R.id.notifyBtn, pendingIntent)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        val builder = NotificationCompat.Builder(context)
        // If the service cast yields null, nothing is posted.
        notificationManager?.run {
            val channelId = "2"
            // Channels exist only from API 26. There the channel's high importance governs
            // alerting, and the PRIORITY_MIN set below affects only older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    "LehuDebug",
                    NotificationManager.IMPORTANCE_HIGH
                )
                createNotificationChannel(channel)
                builder.setChannelId(channel.id)
            }
            // Ongoing and not auto-cancelled, so a tap or swipe does not dismiss it; the isOpen
            // false path removes it.
            val notification =
                builder
                    .setSmallIcon(iconId)
                    .setColor(Color.parseColor("#FF8A00"))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setShowWhen(true)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(false)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setCustomHeadsUpContentView(views)
                    .build()
            notificationManager.notify(notifyCode, notification)
            PushAutoTrackHelper.onNotify(notificationManager, notifyCode, notification)
        }
    }

}
