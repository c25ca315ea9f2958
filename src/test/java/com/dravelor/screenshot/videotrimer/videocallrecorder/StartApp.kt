/*
 * Opens the main screen and prints its title, the drawer items' titles joined by commas, and then
 * either the message text, when that view is visible, or the list adapter's item count.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host: Robolectric creates AndroidApplication, then MainActivity as the
 * launcher does, and this prints what the main screen shows. Not part of the test run; the README
 * says how to start it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = startMain()
        println("Title: " + activity.title)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        println("Drawer: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title })
        val list = activity.findViewById<RecyclerView>(R.id.videos_rv)
        val message = activity.findViewById<TextView>(R.id.tv_message)
        if (message.visibility == View.VISIBLE) println("Videos: " + message.text)
        else println("Videos: " + list.adapter?.itemCount + " recording(s)")
    }
}
