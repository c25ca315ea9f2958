/*
 * Exercises the image and video lists. It covers the storage permission gate on drawer choices,
 * the empty messages, each row's open, share and delete actions, and the trim editor's save and
 * cancel paths, including the refresh of the videos list once the editor returns. Rows are driven
 * through their real views and the shadow popup menu. Scans go through AnsweringMediaScanner so
 * tests can see which paths were scanned, and every test starts with empty media folders and an
 * empty scan log.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.EditVideoActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_IMAGE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_VIDEOS
import com.google.android.gms.ads.InterstitialAd
import life.knowledge4.videotrimmer.K4LVideoTrimmer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringMediaScanner::class])
class MediaListsTest {

    @Before
    fun setUp() {
        clearMedia()
        // The scan log is static and shared with other test classes, so it is cleared here as
        // well.
        AnsweringMediaScanner.scanned.clear()
    }


    /** Taps the row's overflow and then the menu item, as a user does. */
    private fun chooseFromRow(list: RecyclerView, row: Int, item: Int) {
        // The click opens a popup, and the shadow hands back the latest one.
        list.getChildAt(row).findViewById<View>(R.id.ic_overflow).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the row's own listener with the item looked up by id, which is what a tap on that
        // item delivers.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        // Lets queued work from the action finish before the asserts.
        idle()
    }

    private fun videoList(activity: Activity) = activity.findViewById<RecyclerView>(R.id.videos_rv)

    @Test
    fun drawerImagesAndVideosAskForStorageThenShowTheirLists() {
        mediaFile(DIRECTORY_FOLDER_IMAGE, "shot.png")
        // An mp4 in the images folder must be left out of the images list.
        mediaFile(DIRECTORY_FOLDER_IMAGE, "clip.mp4")
        val activity = startMain()
        select(activity, R.id.nav_images)
        // answerPermissions returns the request code the activity used, here 100.
        assertEquals(100, answerPermissions(activity, true))
        assertEquals(app.getString(R.string.images_title), activity.title)
        val images = activity.findViewById<RecyclerView>(R.id.images_rv)
        assertEquals(1, images.adapter!!.itemCount)
        assertEquals("shot.png", images.getChildAt(0).findViewById<TextView>(R.id.fileName).text.toString())

        select(activity, R.id.nav_videos)
        // Denying leaves the previous screen in place: a snackbar asks for storage and the title
        // stays on images.
        assertEquals(100, answerPermissions(activity, false))
        assertEquals(app.getString(R.string.storage_permission_msg), snackbarText(activity))
        assertEquals(app.getString(R.string.images_title), activity.title)

        // With storage already granted, choosing videos needs no prompt and shows the empty videos
        // screen.
        grantStorage()
        select(activity, R.id.nav_videos)
        assertEquals(app.getString(R.string.videos_title), activity.title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_message).visibility)
    }

    @Test
    fun aFailedAdLoadDoesNotRepeatTheLastDrawerChoice() {
        val activity = startMain()
        select(activity, R.id.nav_videos)
        // The request from the videos choice; assertSame below proves no new request followed.
        val asked = shadowOf(activity).lastRequestedPermission
        // Fails the interstitial load with code 3 through the listener held on the application's
        // field.
        ReflectionHelpers.getField<InterstitialAd>(app, "mInterstitialAd").adListener!!.onAdFailedToLoad(3)
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun imagesListShowsTheEmptyMessageWithoutScreenshots() {
        grantStorage()
        val activity = startMain()
        select(activity, R.id.nav_images)
        // The images screen uses message_tv and images_rv rather than the videos screen's ids.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.message_tv).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.images_rv).visibility)
    }

    @Test
    fun videoRowPlaysSharesAndDeletes() {
        val video = mediaFile(DIRECTORY_FOLDER_VIDEOS, "recording_1.mp4")
        val activity = startMain()
        val list = videoList(activity)

        list.getChildAt(0).findViewById<View>(R.id.videoCard).performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("video/mp4", play.type)
        // Compares scheme and authority only, and the path is checked by its last segment.
        assertEquals("content://${app.packageName}.fileProvider", "${play.data!!.scheme}://${play.data!!.authority}")
        assertEquals(video.name, play.data!!.lastPathSegment)

        chooseFromRow(list, 0, R.id.share)
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser is started through the application, so it needs NEW_TASK.
        assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", send.type)
        // Share sends the same provider uri that the play intent used.
        assertEquals(play.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Deleting the file beforehand makes the row's delete fail.
        video.delete()
        chooseFromRow(list, 0, R.id.delete)
        assertEquals("a failed delete keeps the row", 1, list.adapter!!.itemCount)
        // Recreating the file lets the second delete succeed and remove the row.
        video.writeText("again")
        chooseFromRow(list, 0, R.id.delete)
        assertFalse(video.exists())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun imageRowOpensSharesAndDeletes() {
        grantStorage()
        // Added after grantStorage but before start, so the first listing includes it.
        val image = mediaFile(DIRECTORY_FOLDER_IMAGE, "shot.png")
        val activity = startMain()
        select(activity, R.id.nav_images)
        val list = activity.findViewById<RecyclerView>(R.id.images_rv)

        list.getChildAt(0).findViewById<View>(R.id.videoCard).performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals("image/png", open.type)
        chooseFromRow(list, 0, R.id.share)
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Image share also reuses the open intent's uri.
        assertEquals(open.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        chooseFromRow(list, 0, R.id.delete)
        assertFalse(image.exists())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun editTrimsIntoTheSourceFolderAndTheListRefreshesOnReturn() {
        val video = mediaFile(DIRECTORY_FOLDER_VIDEOS, "recording_1.mp4")
        val activity = startMain()
        val list = videoList(activity)
        chooseFromRow(list, 0, R.id.edit)
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditVideoActivity::class.java.name, edit.intent.component!!.className)
        // The path travels as a plain string extra.
        assertEquals(video.path, edit.intent.getStringExtra("extra_video_edit_uri"))

        val source = Uri.parse(video.path)
        // The trimmer needs a duration, and Robolectric's retriever only returns registered
        // metadata, so 90000 ms is registered for the same source the editor opens.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, source), MediaMetadataRetriever.METADATA_KEY_DURATION, "90000")
        val editor = Robolectric.buildActivity(EditVideoActivity::class.java, edit.intent).setup().get()
        val trimmer = editor.findViewById<K4LVideoTrimmer>(R.id.videoTimeLine)
        // Found by its visible text, and single() fails if that text matches more than one view.
        val save = ArrayList<View>().also { trimmer.findViewsWithText(it, "Save", View.FIND_VIEWS_WITH_TEXT) }.single() as Button
        save.performClick()
        // The trimmed copy lands in its source's folder as the only other file.
        val trimmed = File(DIRECTORY_FOLDER_VIDEOS).listFiles()!!.single { it != video }
        // The scan is already recorded while the progress dialog is still showing, and the dialog
        // closes only after queued work runs.
        assertEquals(listOf(trimmed.path), AnsweringMediaScanner.scanned)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        idle()
        assertFalse(progress.isShowing)
        // The editor reports 1004 and finishes, and the same code is fed back to the list screen
        // below.
        assertEquals(1004, shadowOf(editor).resultCode)
        assertTrue(editor.isFinishing)

        // Handing the editor's result to the list activity makes it reload.
        shadowOf(activity).receiveResult(edit.intent, 1004, null)
        idle()
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.fileName).text.toString() }
        // Compared as a set, since row order is not asserted.
        assertEquals(setOf(video.name, trimmed.name), rows.toSet())
    }

    @Test
    fun editorCancelsAndNeedsAVideo() {
        val video = mediaFile(DIRECTORY_FOLDER_VIDEOS, "recording_1.mp4")
        // A 1000 ms duration is registered so the trimmer can load the clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(video.path)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val intent = Intent(app, EditVideoActivity::class.java).putExtra("extra_video_edit_uri", video.path)
        val editor = Robolectric.buildActivity(EditVideoActivity::class.java, intent).setup().get()
        val trimmer = editor.findViewById<K4LVideoTrimmer>(R.id.videoTimeLine)
        (ArrayList<View>().also { trimmer.findViewsWithText(it, "Cancel", View.FIND_VIEWS_WITH_TEXT) }.single()).performClick()
        assertTrue(editor.isFinishing)
        // Cancel writes nothing, so the folder still holds only the source.
        assertEquals(1, File(DIRECTORY_FOLDER_VIDEOS).listFiles()!!.size)

        // With no extra at all, the editor shows the not-found toast and finishes.
        val empty = Robolectric.buildActivity(EditVideoActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.edit_video_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(empty.isFinishing)
    }
}
