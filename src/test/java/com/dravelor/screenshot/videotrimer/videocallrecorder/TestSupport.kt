/*
 * Holds the helpers the Robolectric tests share: starting MainActivity, storing settings, granting
 * permissions, running the main looper, and acting as the system side of capture consent,
 * permission answers and covering screens. startMain records each activity's controller in
 * controllers, which whileCovered and answerPermissions need in order to pause and resume it.
 * startMain also clears that map and the static snackbar manager, so only the newest activity can
 * be covered and no earlier snackbar lingers.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.Manifest
import android.app.ActivityOptions
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.media.projection.MediaProjectionManager
import android.os.Looper
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cast fails if the run's application is not an AndroidApplication.
 */
val app: AndroidApplication get() = RuntimeEnvironment.getApplication() as AndroidApplication

fun grantStorage() {
    // Grants both permissions in the application shadow, so the app's permission checks see them
    // as held.
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/**
 * Runs the main-looper tasks due now without moving the clock; idleFor moves it.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Lets whileCovered find an activity's controller; startMain clears it, so only the newest
 * activity is found.
 */
private val controllers = HashMap<android.app.Activity, org.robolectric.android.controller.ActivityController<*>>()

fun startMain(intent: Intent? = null): MainActivity {
    controllers.clear()
    // Material's SnackbarManager is static: drop the snackbar an earlier test left as current.
    org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
    // setup takes the activity through create, start and resume until visible; idle then runs what
    // those steps posted.
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    controllers[controller.get()] = controller
    idle()
    return controller.get()
}

/** Taps a drawer item. */
fun select(activity: MainActivity, item: Int) {
    // Runs the item's handler as a tap would; idle lets any fragment change it made take effect.
    activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

/**
 * Creates any missing folders and writes the name as content, so the file exists and is not empty.
 */
fun mediaFile(folder: String, name: String) = java.io.File(folder, name).apply { parentFile!!.mkdirs(); writeText(name) }

/** The system's side of a granted capture: a projection that only records that it was stopped. */
class FakeProjection : IMediaProjection.Stub() {
    var stopped = false
    override fun start(callback: IMediaProjectionCallback?) {}
    override fun stop() { stopped = true }
    override fun canProjectAudio() = true
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback?) {}
    override fun unregisterCallback(callback: IMediaProjectionCallback?) {}
    override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) {}
    override fun setTaskId(taskId: Int) {}
    override fun isValid() = true
    override fun notifyVirtualDisplayCreated(displayId: Int) {}
}

/** The Intent the capture consent screen returns with RESULT_OK, as Android builds it. */
fun consentIntent(projection: FakeProjection = FakeProjection()): Intent =
    Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection.asBinder())

fun snackbarText(activity: android.app.Activity): String? {
    // Idles first so that a snackbar posted by the last step is shown; the result is null when
    // none is.
    idle()
    return activity.findViewById<android.widget.TextView>(R.id.snackbar_text)?.text?.toString()
}

fun putSetting(key: Int, value: Any) {
    // Writes the default preferences under the key resolved from the resource: Booleans and Ints
    // keep their type, and anything else is stored as its string.
    val editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
    when (value) {
        is Boolean -> editor.putBoolean(app.getString(key), value)
        is Int -> editor.putInt(app.getString(key), value)
        else -> editor.putString(app.getString(key), value.toString())
    }
    // commit writes synchronously, so the app reads the value at once.
    editor.commit()
}

/**
 * The app's folders are fixed once per run, as external storage is on a phone; Robolectric gives
 * each test a new one, so this keeps it where the folders are, and empties them.
 */
fun clearMedia() {
    val folder = java.io.File(com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER)
    // parentFile!! needs DIRECTORY_FOLDER to have a parent; the folder itself is then deleted with
    // its contents.
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(folder.parentFile!!.toPath())
    folder.deleteRecursively()
}

fun idleFor(duration: java.time.Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** Answers the activity's last permission request the way Android delivers the answer. */
fun answerPermissions(activity: android.app.Activity, granted: Boolean): Int {
    val request = shadowOf(activity).lastRequestedPermission
    val result = if (granted) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
    val data = Intent()
        .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
        .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result })
    whileCovered(activity) {
    // The requestPermissions prefix makes Activity route this to onRequestPermissionsResult; the
    // permission stays ungranted in the shadow.
    org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchActivityResult",
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String::class.java, "@android:requestPermissions:"),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, android.app.Activity.RESULT_OK),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent::class.java, data),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String::class.java, "permission answer"))
    }
    return request.requestCode
}

/** The activity is paused while another screen (a permission dialog, a system page) covers it. */
fun whileCovered(activity: android.app.Activity, answer: () -> Unit) {
    // getValue throws for an activity not made by the latest startMain.
    val controller = controllers.getValue(activity)
    // Pause, answer, resume is Android's order, with the result arriving before onResume; idle
    // then runs what resume posted.
    controller.pause()
    answer()
    controller.resume()
    idle()
}
