/*
 * Checks MainActivity's shell: the starting videos screen and its drawer, the filter on the videos
 * list, the state kept across a rotation, the drawer's outside links, and the back-button
 * sequence. That sequence first closes an open drawer and only then offers the rating dialog.
 * Every test starts with cleared media folders.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_VIDEOS
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = clearMedia()

    @Test
    fun startsToTheVideosHomeWithTheDrawerAndAnEmptyMessage() {
        val activity = startMain()
        assertEquals(app.getString(R.string.videos_title), activity.title)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The drawer's order is part of the screen, so reordering the menu fails here.
        assertEquals(listOf("Home", "Videos", "Images", "Settings", "Privacy policy", "Rate us", "More apps", "Share app"),
            (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_message).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.videos_rv).visibility)
        // isShown also needs every parent to be visible, so this proves the button is really on
        // screen.
        assertTrue(activity.findViewById<View>(R.id.fab).isShown)
    }

    @Test
    fun listsOnlyTheVideoFilesOfTheVideosFolder() {
        // A directory named like a video and a non-video file must both be left out, leaving only
        // recording_1.mp4.
        File(DIRECTORY_FOLDER_VIDEOS, "folder.mp4").mkdirs()
        mediaFile(DIRECTORY_FOLDER_VIDEOS, "notes.txt")
        mediaFile(DIRECTORY_FOLDER_VIDEOS, "recording_1.mp4")
        val activity = startMain()
        val list = activity.findViewById<RecyclerView>(R.id.videos_rv)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("recording_1.mp4", list.getChildAt(0).findViewById<TextView>(R.id.fileName).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_message).visibility)
    }

    @Test
    fun turningThePhoneKeepsTheListAndTheDrawer() {
        mediaFile(DIRECTORY_FOLDER_VIDEOS, "recording_1.mp4")
        // Built here rather than through startMain, so the controller is kept for the
        // configuration change.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val landscape = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        // configurationChange can recreate the activity, which is why controller.get() is read
        // again afterwards.
        controller.configurationChange(landscape)
        idle()
        assertEquals(1, controller.get().findViewById<RecyclerView>(R.id.videos_rv).adapter!!.itemCount)
        // The drawer still routes after rotation: choosing settings changes the title.
        select(controller.get(), R.id.nav_settings)
        assertEquals(app.getString(R.string.settings_title), controller.get().title)
    }

    @Test
    fun drawerExtrasOpenThePolicyTheStoreAndShareTheApp() {
        val activity = startMain()
        // Built the same way as AppsUtils.storePage: the listing prefix plus the package name.
        val store = "https://play.google.com/store/apps/details?id=" + app.packageName
        select(activity, R.id.nav_privacy)
        assertEquals(Uri.parse(app.getString(R.string.privacy_policy_url)), shadowOf(activity).nextStartedActivity.data)
        select(activity, R.id.nav_rate)
        assertEquals(Uri.parse(store), shadowOf(activity).nextStartedActivity.data)
        select(activity, R.id.nav_more)
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, more.action)
        // Only the suffix is checked, so the publisher prefix is not pinned.
        assertTrue(more.dataString!!.endsWith("developer?id=" + app.getString(R.string.store_publisher)))
        select(activity, R.id.nav_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, and its text must contain the
        // listing address.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
    }

    @Test
    fun backClosesTheDrawerThenAsksForARating() {
        val activity = startMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // Robolectric draws no frames, so the test runs the drawer's slide as drawing would.
        repeat(100) {
            // 100 steps of 16 ms give 1.6 s of simulated frames for the close to settle.
            idleFor(Duration.ofMillis(16))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press only closes the drawer, and no dialog appears yet.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        activity.onBackPressed()
        val cancelled = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button only closes the dialog and leaves the activity running.
        cancelled.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(cancelled.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens the store listing and leaves the activity running.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Only the negative button finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
