/*
 * Drives screen recording end to end: a FAB tap on MainActivity, the storage and capture answers,
 * the start Intent handed to RecordService, then pause, resume and stop commands sent to that
 * service through one ServiceController with rising start ids. recordFromFab must come first,
 * because only it yields a start Intent that carries the consent. The shared projection and
 * AnsweringMediaScanner.scanned show whether stop ended the capture and had the file scanned.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.hardware.display.DisplayManager
import android.media.MediaRecorder
import android.net.Uri
import android.view.View
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordControlService
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordService
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_PAUSE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_RESUME
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_START
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_STOP
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_VIDEOS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringMediaScanner::class])
class RecordingTest {
    /**
     * One projection per test goes into every consent Intent this class builds, so its stopped
     * flag tells whether the service stopped the capture it was given.
     */
    private val projection = FakeProjection()

    @Before
    fun setUp() {
        // Both the media folder and the scanned list outlive a single test; a file or path left by
        // an earlier test would break the exact list comparisons in the stop tests.
        clearMedia()
        AnsweringMediaScanner.scanned.clear()
    }

    /** The FAB, storage granted, capture allowed: returns the Intent MainActivity started RecordService with. */
    private fun recordFromFab(): Intent {
        // Storage must be granted first, or the tap asks for storage with request code 105 instead
        // of asking for capture with 104.
        grantStorage()
        val activity = startMain()
        activity.findViewById<View>(R.id.fab).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(104, capture.requestCode)
        // Answers the capture request as the consent screen would, with RESULT_OK and the shared
        // projection's binder.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, consentIntent(projection))
        assertTrue(activity.isFinishing)
        // Takes the next recorded service start from the application shadow's queue and removes
        // it, so another call would give the one after it or null.
        return shadowOf(app).nextStartedService
    }

    /**
     * Delivers the FAB's start Intent with start id 1 and leaves the recorder running; later sends
     * use start ids 2 and up.
     */
    private fun startRecording(): ServiceController<RecordService> =
        Robolectric.buildService(RecordService::class.java, recordFromFab()).create().startCommand(0, 1)

    private fun send(controller: ServiceController<RecordService>, action: String, startId: Int) {
        // Replaces the controller's Intent with one carrying only the action, then delivers it as
        // another onStartCommand.
        controller.withIntent(Intent(app, RecordService::class.java).setAction(action)).startCommand(0, startId)
    }

    private fun recorder(service: RecordService) =
        shadowOf(ReflectionHelpers.getField<MediaRecorder>(service, "mediaRecorder"))

    private fun notification(id: Int): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun actions(notification: Notification) = notification.actions.map { it.title.toString() }

    @Test
    fun fabStartsTheRecorderWithTheConsentAndItsSettings() {
        putSetting(R.string.key_res, "720x1280")
        putSetting(R.string.key_fps, "24")
        // 4194304 is 4 × 1024 × 1024, which the settings screen shows as 4.0 Mbps.
        putSetting(R.string.key_bitrate, "4194304")
        putSetting(R.string.key_audiorec, true)
        putSetting(R.string.key_fileprefix, "clip")
        putSetting(R.string.key_filename, "yyyyMMdd")
        val started = recordFromFab()
        assertEquals(ACTION_SCREEN_RECORDING_START, started.action)
        assertEquals(Activity.RESULT_OK, started.getIntExtra("recorder_intent_result", 0))

        val service = Robolectric.buildService(RecordService::class.java, started).create().startCommand(0, 1).get()
        val recorder = recorder(service)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        // The 720x1280 setting splits into width 720 and height 1280; frame rate and bit rate come
        // from their own settings.
        assertEquals(listOf(720, 1280, 24, 4194304), listOf(recorder.videoWidth, recorder.videoHeight, recorder.videoFrameRate, recorder.videoEncodingBitRate))
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource)
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The name is the prefix, an underscore, today's date in the chosen pattern and .mp4, so
        // with this pattern it is clip_ followed by eight digits.
        assertEquals("$DIRECTORY_FOLDER_VIDEOS/clip_$date.mp4", recorder.outputPath)
        val displays = app.getSystemService(DisplayManager::class.java).displays.map { it.name }
        assertTrue(displays.toString(), "MainActivity" in displays)

        assertEquals(5001, shadowOf(service).lastForegroundNotificationId)
        assertEquals(listOf("Stop", "Pause"), actions(shadowOf(service).lastForegroundNotification))
        assertEquals(app.getString(R.string.screen_recording_started_toast), ShadowToast.getTextOfLatestToast())
        // Starting to record stops RecordControlService, which the floating control setting
        // otherwise starts.
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun secondStartWhileRecordingOnlyToasts() {
        val controller = startRecording()
        val recorder = recorder(controller.get())
        // A second consent and start arrive with start id 2; the same recorder object must still
        // be recording afterwards.
        controller.withIntent(recordFromFab()).startCommand(0, 2)
        assertEquals(app.getString(R.string.screenrecording_already_active_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(recorder, recorder(controller.get()))
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
    }

    @Test
    fun pauseAndResumeSwapTheActionAndCarryTheChronometerOn() {
        val controller = startRecording()
        // These are real sleeps, because the notification's when is compared with
        // System.currentTimeMillis.
        Thread.sleep(300)
        send(controller, ACTION_SCREEN_RECORDING_PAUSE, 2)
        assertEquals(listOf("Stop", "Resume"), actions(notification(5001)))
        assertEquals(app.getString(R.string.screen_recording_paused_toast), ShadowToast.getTextOfLatestToast())
        Thread.sleep(1500)
        send(controller, ACTION_SCREEN_RECORDING_RESUME, 3)
        val resumed = notification(5001)
        assertEquals(listOf("Stop", "Pause"), actions(resumed))
        // The chronometer goes on from the 300 ms recorded, leaving out the 1500 ms paused.
        val shown = System.currentTimeMillis() - resumed.`when`
        // With 300 ms recorded and 1500 ms paused, when lies about 300 ms back; counting the pause
        // would put it near 1800 ms and fail the upper bound.
        assertTrue("$shown", shown in 300 until 1500)
    }

    @Test
    fun stopIndexesTheFileAndOffersToShareOrEditIt() {
        putSetting(R.string.key_floating_control, true)
        val controller = startRecording()
        val service = controller.get()
        val recorder = recorder(service)
        val file = File(recorder.outputPath)
        // ShadowMediaRecorder writes no file, so the test creates the output for stop to index and
        // share.
        file.writeText("video")
        // Drops the service starts recorded so far, so nextStartedService can only return one
        // started by stop.
        shadowOf(app).clearStartedServices()

        send(controller, ACTION_SCREEN_RECORDING_STOP, 2)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertTrue(projection.stopped)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(listOf(file.path), AnsweringMediaScanner.scanned)

        // The toast, stopSelf and the share notification appear only once the queued main-looper
        // work runs.
        idle()
        assertEquals(app.getString(R.string.screen_recording_stopped_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
        val share = notification(5002)
        assertEquals(app.getString(R.string.share_recorded_video), share.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Share", "Edit"), actions(share))
        // The Share action's PendingIntent holds a chooser whose EXTRA_INTENT is the ACTION_SEND
        // Intent.
        val chooser = shadowOf(share.actions[0].actionIntent).savedIntent
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out as a content Uri under the app's FileProvider authority, packageName
        // plus .fileProvider, and the Uri ends with the file name.
        assertEquals("content://${app.packageName}.fileProvider", "${stream.scheme}://${stream.authority}")
        assertEquals(file.name, stream.lastPathSegment)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val edit = shadowOf(share.actions[1].actionIntent).savedIntent
        // Edit carries the plain file path under this extra.
        assertEquals(file.path, edit.getStringExtra("extra_video_edit_uri"))
    }

    @Test
    fun stopWithTheFloatingControlOffLeavesItStopped() {
        val controller = startRecording()
        shadowOf(app).clearStartedServices()
        send(controller, ACTION_SCREEN_RECORDING_STOP, 2)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aSecondStopBeforeTheServiceEndsKeepsTheRecording() {
        val controller = startRecording()
        val file = File(recorder(controller.get()).outputPath).apply { writeText("video") }
        send(controller, ACTION_SCREEN_RECORDING_STOP, 2)
        // The second stop comes before the looper lets the service stop itself; the file must stay
        // and be scanned only once.
        send(controller, ACTION_SCREEN_RECORDING_STOP, 3)
        assertTrue(file.exists())
        assertEquals(listOf(file.path), AnsweringMediaScanner.scanned)
    }

    @Test
    fun storageDeniedShowsTheStorageMessage() {
        val activity = startMain()
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals(105, answerPermissions(activity, false))
        assertEquals(app.getString(R.string.storage_permission_msg), snackbarText(activity))
        // Draining the queue shows that the permission request was the only one, so no capture
        // consent followed the denial.
        assertEquals(listOf(105), generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.requestCode }.toList())
    }

    @Test
    fun captureDeniedFromTheFabKeepsTheMainScreen() {
        grantStorage()
        val activity = startMain()
        activity.findViewById<View>(R.id.fab).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.screen_recording_permission_denied), snackbarText(activity))
        // Unlike the shortcut case below, a capture denial from the FAB keeps MainActivity open
        // and starts no service.
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun shortcutAsksForCaptureAtOnceAndClosesWhenDenied() {
        // Launched with the shortcut action, the activity asks for capture with code 104 at once,
        // without a tap.
        val activity = startMain(Intent(app, MainActivity::class.java).setAction(app.getString(R.string.app_shortcut_action)))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(104, capture.requestCode)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.screen_recording_permission_denied), snackbarText(activity))
        // The denial shows the same snackbar and also finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
