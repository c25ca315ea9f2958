/*
 * Defines short names for runtime permission strings and a helper object that checks and requests
 * them and the draw-over-other-apps permission. For ordinary permissions, hasSelfPermission checks
 * the current state and requestAllPermissions asks the system. The results come back to the
 * activity, which can pass grantResults to hasGranted. For overlays, canDrawOverlay checks and
 * checkOverlayPermission opens the settings screen, whose result returns through onActivityResult
 * under the given request code. The two callback interfaces carry an outcome together with its
 * request code.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Aliases of the platform permission strings, so callers can build the arrays these helpers take.
 */
const val READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
const val WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
const val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
const val CAMERA = Manifest.permission.CAMERA
const val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
const val CALL_PHONE = Manifest.permission.CALL_PHONE
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
const val READ_CALL_LOG = Manifest.permission.READ_CALL_LOG
const val WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG
const val ADD_VOICEMAIL = Manifest.permission.ADD_VOICEMAIL
const val USE_SIP = Manifest.permission.USE_SIP
const val PROCESS_OUTGOING_CALLS = Manifest.permission.PROCESS_OUTGOING_CALLS
const val READ_SMS = Manifest.permission.READ_SMS
const val RECEIVE_WAP_PUSH = Manifest.permission.RECEIVE_WAP_PUSH
const val RECEIVE_MMS = Manifest.permission.RECEIVE_MMS
const val RECEIVE_SMS = Manifest.permission.RECEIVE_SMS
const val SEND_SMS = Manifest.permission.SEND_SMS
/**
 * Given as a literal string rather than a Manifest field.
 */
const val READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS"
const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
const val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
const val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
const val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
@RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
const val BODY_SENSORS = Manifest.permission.BODY_SENSORS
/**
 * These two are also literal strings, not Manifest fields.
 */
const val READ_HISTORY_BOOKMARKS = "com.android.browser2.permission.READ_HISTORY_BOOKMARKS"
const val WRITE_HISTORY_BOOKMARKS = "com.android.browser2.permission.WRITE_HISTORY_BOOKMARKS"

object Permissions {

    /**
     * True only when every one of the permissions is already granted.
     */
    fun hasSelfPermission(activity: Activity, permissions: Array<String>): Boolean {
        return permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under requestCode.
     */
    fun requestAllPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Uses all(), so an empty grantResults array yields true, and a single denied entry among many
     * yields false.
     */
    fun hasGranted(grantResults: IntArray): Boolean {
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Overlays need no runtime grant before Android M.
     */
    fun canDrawOverlay(context: Context): Boolean {
        // The SDK check comes first so that canDrawOverlays, which exists only from M, is never
        // reached on older versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }

    /**
     * Opens the system screen where the user allows this package to draw over other apps.
     */
    fun checkOverlayPermission(activity: Activity, requestCode: Int) {
        // The "package:" Uri points the settings screen at this app's own entry instead of the
        // full list.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Gives the outcome of a runtime permission request together with the request code it was made
     * under.
     */
    interface OnPermissionGrantedCallback {
        fun onPermissionRequestResult(requestCode: Int, isGranted: Boolean)
    }

    /**
     * The same shape of callback, used for the overlay permission outcome.
     */
    interface OnWindowPermissionGrantedCallback {
        fun onWindowPermissionGrantResult(requestCode: Int, isGranted: Boolean)
    }
}
