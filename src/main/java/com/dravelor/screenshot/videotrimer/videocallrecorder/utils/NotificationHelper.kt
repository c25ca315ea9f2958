/*
 * Creates a notification channel with a badge and no sound. This requires Android O or later.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

object NotificationHelper {

    @RequiresApi(Build.VERSION_CODES.O)
    fun makeNotificationChannel(context: Context, id: String, name: String, importance: Int) {
        val channel: NotificationChannel =
            NotificationChannel(id, name, importance)
        channel.setShowBadge(true)

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The sound is turned off for this channel. Android keeps most settings of a channel that
        // already exists, so reusing an ID does not change them.
        channel.setSound(null,null)
        nm.createNotificationChannel(channel)
    }
}
