/*
 * Drives the floating record control under Robolectric. The service is started through the
 * application, and its two overlay windows, the head and the remove target, are read back from the
 * shadow window manager. Touches go straight to the head image, and clock advances stand in for
 * fades, long presses and snap animations. The capture tests build
 * MediaProjectionPermissionActivity, answer its consent request and pass bytes to updateImage.
 * controller must be set, by startControl or by the test itself, before windows() or head() is
 * called.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.app.Activity
import android.compat.Compatibility
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MediaProjectionPermissionActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordControlService
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_IMAGE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringMediaScanner::class])
class FloatingControlTest {
    /**
     * Kept so tests can destroy the service and reach its window manager.
     */
    private lateinit var controller: ServiceController<RecordControlService>

    @Before
    fun setUp() {
        clearMedia()
        // The scan log is static, so a scan left over from an earlier test would otherwise be
        // counted.
        AnsweringMediaScanner.scanned.clear()
    }

    /** Starts the control the way the app does, through AndroidApplication.startRecordControlService. */
    private fun startControl(): RecordControlService {
        app.startRecordControlService()
        // nextStartedService pops the intent the application sent, and create then startCommand
        // replay onCreate and onStartCommand with flags 0 and start id 1.
        controller = Robolectric.buildService(RecordControlService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Lets queued work settle before any window is inspected.
        idle()
        return controller.get()
    }

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(controller.get().getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * Windows are told apart by a child id, and single() fails if the head is missing or doubled.
     */
    private fun head() = windows().single { it.findViewById<View>(R.id.record_head_img) != null }

    private fun removeTarget() = windows().single { it.findViewById<View>(R.id.remove_img) != null }

    private fun touch(action: Int, x: Int, y: Int) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both the current uptime, so a long press only comes from
        // advancing the clock between events.
        head().findViewById<View>(R.id.record_head_img).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x.toFloat(), y.toFloat(), 0))
    }

    private fun tapHead() {
        // Down and up at one point with no time between them reads as a tap, not a drag.
        touch(MotionEvent.ACTION_DOWN, 5, 105)
        touch(MotionEvent.ACTION_UP, 5, 105)
    }

    /**
     * This is the x that the drag and snap logic write.
     */
    private fun headX() = (head().layoutParams as WindowManager.LayoutParams).x

    private fun screenWidth() = app.resources.displayMetrics.widthPixels

    @Test
    fun appStartRestartsTheControlOnlyWhenItsSettingIsOn() {
        assertNull(shadowOf(app).nextStartedService)
        putSetting(R.string.key_floating_control, true)
        // A fresh application is needed because the runner's one already ran onCreate with the
        // setting off.
        val restarted = AndroidApplication()
        // attachBaseContext is protected, so reflection gives the new application the test's base
        // context and so the same preferences.
        ReflectionHelpers.callInstanceMethod<Unit>(restarted, "attachBaseContext", from(Context::class.java, app.baseContext))
        restarted.onCreate()
        // The start lands on app's shadow because both applications share one base context.
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun headOfTheChosenSizeDimsAndTapOpensTheMenu() {
        // The size is in dp, so the head is 60 times the density, rounded: 60 px at density 1, 90
        // px at 1.5.
        putSetting(R.string.key_floating_control_size, 60)
        startControl()
        assertEquals(2, windows().size)
        assertEquals(View.GONE, removeTarget().visibility)
        val headImage = head().findViewById<View>(R.id.record_head_img)
        assertEquals((60 * app.resources.displayMetrics.density).roundToInt(), headImage.layoutParams.width)
        // After five untouched seconds the head fades to half opacity.
        idleFor(Duration.ofSeconds(5))
        assertEquals(0.5f, headImage.alpha)

        // Opening the menu swaps the head image for the expanded container and restores full
        // opacity.
        tapHead()
        assertEquals(View.VISIBLE, head().findViewById<View>(R.id.expanded_container).visibility)
        assertEquals(View.GONE, headImage.visibility)
        assertEquals(1f, headImage.alpha)
        head().findViewById<View>(R.id.record_close_img).performClick()
        assertEquals(View.GONE, head().findViewById<View>(R.id.expanded_container).visibility)
        assertEquals(View.VISIBLE, headImage.visibility)
    }

    @Test
    fun menuOpensCaptureRecordAndHome() {
        // Each click starts one activity, and nextStartedActivity pops them in order, so each
        // assert reads the intent from the click just before it.
        startControl()
        tapHead()
        head().findViewById<View>(R.id.iv_capture_screen).performClick()
        val capture = shadowOf(app).nextStartedActivity
        assertEquals(MediaProjectionPermissionActivity::class.java.name, capture.component!!.className)
        // The service has no activity task, so the capture intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(capture.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        head().findViewById<View>(R.id.iv_record_video).performClick()
        val record = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, record.component!!.className)
        // Record and home both open MainActivity; only the shortcut action tells them apart.
        assertEquals(app.getString(R.string.app_shortcut_action), record.action)
        head().findViewById<View>(R.id.iv_home).performClick()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertNull(home.action)
    }

    @Test
    fun dragMovesTheHeadAndReleaseSnapsItToTheNearerEdge() {
        startControl()
        touch(MotionEvent.ACTION_DOWN, 0, 100)
        touch(MotionEvent.ACTION_MOVE, 250, 300)
        // x moves by the 250 px the finger moved, from its starting -20 to 230.
        assertEquals(-20 + 250, headX())
        assertEquals(300, (head().layoutParams as WindowManager.LayoutParams).y)
        touch(MotionEvent.ACTION_UP, 250, 300)
        // The snap is animated, so a second of clock time lets it finish.
        idleFor(Duration.ofSeconds(1))
        // Released right of centre, the head snaps right to screen width minus its own width plus
        // 20, mirroring the -20 of the left edge.
        assertEquals(screenWidth() - head().width + 20, headX())

        touch(MotionEvent.ACTION_DOWN, 250, 300)
        // Dragging 210 px back to the left and releasing snaps the head to the left edge at -20.
        touch(MotionEvent.ACTION_MOVE, 40, 300)
        touch(MotionEvent.ACTION_UP, 40, 300)
        idleFor(Duration.ofSeconds(1))
        assertEquals(-20, headX())
    }

    @Test
    fun longPressShowsTheRemoveTargetAndADropThereStopsTheControl() {
        startControl()
        touch(MotionEvent.ACTION_DOWN, 0, 100)
        // Holding the touch for 600 ms counts as a long press and reveals the remove target.
        idleFor(Duration.ofMillis(600))
        assertEquals(View.VISIBLE, removeTarget().visibility)
        val height = app.resources.displayMetrics.heightPixels
        // The drop is near the bottom centre, 5 px above the screen's bottom.
        touch(MotionEvent.ACTION_MOVE, screenWidth() / 2, height - 5)
        touch(MotionEvent.ACTION_UP, screenWidth() / 2, height - 5)
        // The drop only asks for the service to stop, so the test destroys it as the system would.
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        assertEquals(0, windows().size)
    }

    @Test
    fun stoppingAControlThatWasNeverDraggedRemovesItsWindows() {
        // No touch happens here, so removing the windows cannot depend on state that a drag sets.
        startControl()
        controller.destroy()
        assertEquals(0, windows().size)
    }

    @Test
    fun aStickyRestartWithNoIntentPutsTheHeadBack() {
        // Built without startControl or an intent, the way the system restarts a sticky service.
        controller = Robolectric.buildService(RecordControlService::class.java).create()
        (controller.get() as android.app.Service).onStartCommand(null, 0, 1)
        assertEquals(2, windows().size)
    }

    /**
     * setup runs create through resume, and the consent request is already pending afterwards.
     */
    private fun captureActivity() = Robolectric.buildActivity(MediaProjectionPermissionActivity::class.java,
        Intent(app, MediaProjectionPermissionActivity::class.java)).setup().get()

    @After
    fun tearDown() = Compatibility.clearBehaviorChangeDelegate()

    @Test
    fun screenshotSavesTheFirstFrameAsAPng() {
        // Android asks for a projection callback before capture only from target 34 on; this app
        // targets 28, where Robolectric would ask it of every target.
        Compatibility.setBehaviorChangeDelegate(object : Compatibility.BehaviorChangeDelegate {
            override fun isChangeEnabled(changeId: Long) = changeId != 269849258L
        })
        val projection = FakeProjection()
        val activity = captureActivity()
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, consent.requestCode)
        // Approving consent stops the control service and creates a virtual display, which is
        // checked next by name.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, consentIntent(projection))
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue("andprojector" in app.getSystemService(DisplayManager::class.java).displays.map { it.name })

        // Robolectric's ImageReader hands over frames without pixel planes, so the test gives
        // updateImage the PNG that ImageTransmogrifier makes of a frame.
        val frame = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        // The first frame is written; the second one, different bytes, must not replace it.
        activity.updateImage(frame)
        activity.updateImage(byteArrayOf(1))

        val date = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val png = File(DIRECTORY_FOLDER_IMAGE).listFiles()!!.single()
        // Only the first nine characters, the date and underscore, are compared, so a clock tick
        // between saving and checking does not matter.
        assertTrue(png.name, png.name.startsWith("recording_" + date.substring(0, 9)) && png.name.endsWith(".png"))
        assertTrue("only the first frame is kept", png.readBytes().contentEquals(frame))
        // Exactly the saved file is scanned, and only once.
        assertEquals(listOf(png.path), AnsweringMediaScanner.scanned)
        assertEquals("Image Saved to : \n ${png.path}", ShadowToast.getTextOfLatestToast())
        // After saving, the control is started again, the projection is stopped and the activity
        // finishes.
        assertEquals(RecordControlService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(projection.stopped)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aScreenshotThatCannotBeWrittenIsNotReportedAsSaved() {
        // A plain file where the image folder belongs makes the write fail.
        File(DIRECTORY_FOLDER_IMAGE).apply { parentFile!!.mkdirs(); writeText("a file where the folder goes") }
        val activity = captureActivity()
        activity.updateImage(byteArrayOf(1))
        // Nothing is scanned and the toast reports the failure, yet the activity still finishes.
        assertTrue(AnsweringMediaScanner.scanned.isEmpty())
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenshotDeniedFinishes() {
        val activity = captureActivity()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        // A refusal finishes the activity without stopping the control.
        assertNull(shadowOf(app).nextStoppedService)
    }
}
