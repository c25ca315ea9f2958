/*
 * Checks the settings screen reached from the drawer: preference summaries, the resolution
 * fallback, and the permission, overlay, folder and size prompts behind some preferences. Each
 * test stores settings with putSetting before openSettings. It then changes or clicks preferences
 * and answers any prompt inside whileCovered. Finally it checks summaries, stored values, toasts,
 * and services started or stopped.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.dialog.FloatingSizeDialog
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordControlService
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import kotlin.math.roundToInt

/**
 * At mdpi one dp is one pixel, so the screen is 480 by 854 pixels; this decides which resolutions
 * count as too large.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h854dp-mdpi")
class SettingsTest {
    private lateinit var activity: MainActivity
    /**
     * Set by openSettings, which every test calls after storing the settings it needs, since the
     * screen reads them when it opens.
     */
    private lateinit var settings: SettingsPreferenceFragment

    private fun openSettings() {
        activity = startMain()
        select(activity, R.id.nav_settings)
        settings = activity.settingsPreferenceFragment
        assertTrue(settings.isResumed)
        assertEquals(app.getString(R.string.settings_title), activity.title)
    }

    private fun <T : Preference> pref(key: Int): T = settings.findPreference(app.getString(key)) as T

    /**
     * Reads through SettingsManager; the result is null when nothing is stored under the key.
     */
    private fun stored(key: Int) = SettingsManager(app).getString(app.getString(key), null)

    @Test
    fun summariesShowTheStoredValuesAndFollowEachChange() {
        putSetting(R.string.key_res, "480x854")
        putSetting(R.string.key_fps, "60")
        putSetting(R.string.key_bitrate, "4194304")
        putSetting(R.string.key_filename, "ddMMyyyy_HHmmss")
        putSetting(R.string.key_fileprefix, "clip")
        openSettings()
        // This is a lambda so that each call reads the summaries afresh after the changes below.
        val summaries = { listOf(R.string.key_res, R.string.key_fps, R.string.key_bitrate, R.string.key_filename, R.string.key_fileprefix).map { pref<Preference>(it).summary.toString() } }
        // Bit rate 4194304 shows as 4194304 / 1048576 = 4.0 Mbps, and the file name summary puts
        // the prefix and an underscore before the pattern.
        assertEquals(listOf("480x854", "60", "4.0 Mbps", "clip_ddMMyyyy_HHmmss", "clip"), summaries())

        pref<ListPreference>(R.string.key_fps).value = "24"
        pref<ListPreference>(R.string.key_bitrate).value = "1048576"
        pref<ListPreference>(R.string.key_filename).value = "HHmmss_yyyyMMdd"
        // Changing the prefix also rewrites the file name summary, as the second list shows.
        pref<androidx.preference.EditTextPreference>(R.string.key_fileprefix).text = "game"
        pref<ListPreference>(R.string.key_res).value = "360x640"
        assertEquals(listOf("360x640", "24", "1.0 Mbps", "game_HHmmss_yyyyMMdd", "game"), summaries())
    }

    @Test
    fun aResolutionLargerThanTheScreenFallsBackToAListedOne() {
        // 1440x2560 is wider than the 480-pixel screen, so the listed 480x854 replaces it in the
        // summary, in the stored value and in a toast.
        putSetting(R.string.key_res, "1440x2560")
        openSettings()
        assertEquals("480x854", pref<ListPreference>(R.string.key_res).summary)
        assertEquals("480x854", stored(R.string.key_res))
        assertEquals(app.getString(R.string.large_resolution_selected_toast, "480x854"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    fun withNoListedWidthTheFirstResolutionIsTaken() {
        putSetting(R.string.key_res, "1440x2560")
        openSettings()
        // On this 400 by 700 pixel screen, the stored value becomes 2160x3840, the first listed
        // resolution, and no toast appears.
        assertEquals("2160x3840", stored(R.string.key_res))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordAudioFollowsThePermissionAnswer() {
        openSettings()
        val box = pref<CheckBoxPreference>(R.string.key_audiorec)
        box.performClick()
        // Ticking the box asks for RECORD_AUDIO with request code 101, and the box follows the
        // answer.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(101, answerPermissions(activity, false))
        assertFalse(box.isChecked)

        box.performClick()
        assertEquals(101, answerPermissions(activity, true))
        assertTrue(box.isChecked)

        // answerPermissions only delivers an answer and grants nothing, so the permission is
        // granted here before the last click.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        box.performClick()
        assertFalse("unchecking asks nothing", box.isChecked)
    }

    @Test
    fun floatingControlAsksForTheOverlayThenStartsTheControl() {
        openSettings()
        val box = pref<CheckBoxPreference>(R.string.key_floating_control)
        box.performClick()
        val ask = shadowOf(activity).nextStartedActivityForResult
        // Ticking opens the system overlay page for this package with request code 102.
        assertEquals(102, ask.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.action)
        assertEquals(Uri.parse("package:" + app.packageName), ask.intent.data)
        whileCovered(activity) {
            // The result is RESULT_CANCELED, yet the box ends checked: the outcome follows whether
            // overlays may be drawn when the page returns, not the result code.
            ShadowSettings.setCanDrawOverlays(true)
            shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        }
        assertTrue(box.isChecked)
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        box.performClick()
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // With overlays allowed, ticking again starts the control again.
        box.performClick()
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun floatingControlStaysOffWhenTheOverlayIsRefused() {
        putSetting(R.string.key_floating_control, true)
        openSettings()
        val box = pref<CheckBoxPreference>(R.string.key_floating_control)
        // A stored true shows as unchecked while overlays are not allowed.
        assertFalse("unchecked without the overlay", box.isChecked)
        box.performClick()
        val ask = shadowOf(activity).nextStartedActivityForResult
        whileCovered(activity) { shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null) }
        assertFalse(box.isChecked)
        // After a refusal the page is not opened a second time, and no control starts.
        assertNull("asked once", shadowOf(activity).nextStartedActivityForResult)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun saveLocationOpensTheFolderChooserAndGetsTheFolder() {
        openSettings()
        pref<Preference>(R.string.key_savelocation).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The save location click starts a chooser with request code 103 that wraps
        // ACTION_OPEN_DOCUMENT_TREE.
        assertEquals(103, chooser.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies")
        whileCovered(activity) { shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(folder)) }
        // The only visible effect of the chosen tree Uri here is a DEBUG_TAG log line that
        // contains it.
        assertTrue(ShadowLog.getLogsForTag("DEBUG_TAG").any { it.msg.contains("primary%3AMovies") })
    }

    @Test
    fun showTouchesNeedsThePlugin() {
        openSettings()
        val box = pref<CheckBoxPreference>(R.string.key_show_touch)
        box.performClick()
        assertFalse(box.isChecked)
    }

    @Test
    fun floatingSizeDialogPreviewsAndStoresOnlyOnOk() {
        openSettings()
        pref<Preference>(R.string.key_floating_control_size).performClick()
        // The dialog arrives through a fragment transaction, so it exists only after the looper
        // runs.
        idle()
        var dialog = settings.childFragmentManager.findFragmentByTag("floating_size") as FloatingSizeDialog
        var view = dialog.requireView()
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        val size = view.findViewById<TextView>(R.id.tv_size)
        val preview = view.findViewById<ImageView>(R.id.iv_floatingControl)
        // With nothing stored, the bar starts at 25, and a value of 10 is not taken: the bar stays
        // at 25.
        assertEquals(25, seekBar.progress)
        seekBar.progress = 10
        assertEquals(25, seekBar.progress)
        seekBar.progress = 50
        assertEquals("50 DP", size.text.toString())
        assertEquals(Color.RED, size.currentTextColor)
        // The preview width is the size in dp times the density: 50 × 1.0 = 50 pixels at mdpi.
        assertEquals((50 * app.resources.displayMetrics.density).roundToInt(), preview.layoutParams.width)
        seekBar.progress = 80
        // At 50 the size text is red, and at 80 it is not.
        assertTrue(size.currentTextColor != Color.RED)
        view.findViewById<Button>(R.id.btn_ok).performClick()
        idle()
        // Only OK stores the size; moving the bar changed just the preview.
        assertEquals(80, SettingsManager(app).getInt(app.getString(R.string.key_floating_control_size), 0))

        pref<Preference>(R.string.key_floating_control_size).performClick()
        idle()
        dialog = settings.childFragmentManager.findFragmentByTag("floating_size") as FloatingSizeDialog
        view = dialog.requireView()
        assertEquals(80, view.findViewById<SeekBar>(R.id.seekBar).progress)
        view.findViewById<SeekBar>(R.id.seekBar).progress = 40
        // Cancel closes the dialog and drops the move to 40, so 80 stays stored.
        view.findViewById<Button>(R.id.btn_cancel).performClick()
        idle()
        assertNull(settings.childFragmentManager.findFragmentByTag("floating_size"))
        assertEquals(80, SettingsManager(app).getInt(app.getString(R.string.key_floating_control_size), 0))
    }
}
