/*
 * Builds the recorder's settings screen from an XML resource, shows each stored setting as its
 * summary, and acts when a setting changes. onCreatePreferences binds the preference fields and
 * fills the summaries. onResume and onPause add and remove the change listener, so
 * onSharedPreferenceChanged runs only while the screen is resumed. That listener picks an action
 * by key: it refreshes a summary, asks BaseActivity for a permission, or starts or stops the
 * control service. Permission results come back through the callback methods, which set the
 * matching checkbox.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnDirectoryChooseCallback
import com.dravelor.screenshot.videotrimer.videocallrecorder.dialog.FloatingSizeDialog
import com.dravelor.screenshot.videotrimer.videocallrecorder.injector.AppComponent
import com.dravelor.screenshot.videotrimer.videocallrecorder.permissions.Permissions
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_BITRATE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_FILENAME_FORMATE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_FPS
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_PREFIX
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_RESOLUTION
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_CHOOSER_REQUEST_CODE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.LOG_TAG
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORD_AUDIO_REQUEST_CODE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORD_AUDIO_PERMISSION
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.WINDOW_OVERLAY_REQUEST_CODE
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPreferenceFragment @Inject
/**
 * The lateinit fields are set in onCreatePreferences, so every callback that reads them must
 * arrive after it, or it throws UninitializedPropertyAccessException.
 */
constructor() : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener, Permissions.OnPermissionGrantedCallback, Permissions.OnWindowPermissionGrantedCallback, OnDirectoryChooseCallback {
    private lateinit var recordAudio: CheckBoxPreference
    private lateinit var prefs: SharedPreferences
    private lateinit var floatingControl: CheckBoxPreference

    // NONE mode adds no locking, which holds only while the property is read from a single thread;
    // the cast throws if the fragment has no activity.
    private val appComponent: AppComponent by lazy(mode = LazyThreadSafetyMode.NONE) {
        (activity?.application as AndroidApplication).component
    }

    // Only logs the path built from the URI's string form; nothing is saved to preferences here.
    override fun onDirectoryChoosed(requestCode: Int, uri: Uri) {
        Log.d(LOG_TAG, File("$uri").absolutePath)
    }

    // The checkbox and the service both follow the grant result, so a refusal leaves the control
    // unchecked and stopped.
    override fun onWindowPermissionGrantResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == WINDOW_OVERLAY_REQUEST_CODE) {
            floatingControl.isChecked = isGranted
            startStopControlService(isGranted)
        }
    }

    // If AndroidApplication.instance is null, neither call runs and nothing happens.
    fun startStopControlService(isStart: Boolean) {
        if (isStart)
            AndroidApplication.instance?.startRecordControlService()
        else
            AndroidApplication.instance?.stopRecordControlService()
    }

    // Results for other request codes are ignored.
    override fun onPermissionRequestResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE)
            recordAudio.isChecked = isGranted
    }

    // Throws if the host activity is not a BaseActivity or the fragment is detached.
    val baseActivity: BaseActivity
        get() = activity as BaseActivity

    private lateinit var mSuffix: String
    private lateinit var filenameFormat: ListPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        // Runs after the XML is loaded and before any field that injection might supply is used
        // below.
        appComponent.inject(this)
        val prefScreen = preferenceScreen
        prefs = prefScreen.sharedPreferences
        mSuffix = " DP"
        // Each cast needs the XML to declare that key with that preference type; otherwise it
        // throws here.
        val resPref = findPreference(getString(R.string.key_res)) as ListPreference
        val fpsPref = findPreference(getString(R.string.key_fps)) as ListPreference
        val bitratePref = findPreference(getString(R.string.key_bitrate)) as ListPreference
        recordAudio = findPreference(getString(R.string.key_audiorec)) as CheckBoxPreference
        filenameFormat = findPreference(getString(R.string.key_filename)) as ListPreference
        val filePrefixPref = findPreference(getString(R.string.key_fileprefix)) as EditTextPreference
        floatingControl = findPreference(getString(R.string.key_floating_control)) as CheckBoxPreference
        val saveLocationPref = findPreference(getString(R.string.key_savelocation)) as Preference
        saveLocationPref.setOnPreferenceClickListener {
            showChooserDialog()
            true
        }
        val floatingSizePref = findPreference(getString(R.string.key_floating_control_size)) as Preference
        floatingSizePref.setOnPreferenceClickListener {
            FloatingSizeDialog().show(childFragmentManager, "floating_size")
            true
        }
        // These calls fill the summaries once at creation; later changes reach them through
        // onSharedPreferenceChanged.
        updateResolution(resPref)
        updateFps(fpsPref)
        updateBps(bitratePref)
        updateFileNameFormat(filenameFormat)
        updateFilePrefix(filePrefixPref)
        // The change listener is not registered until onResume, so unchecking here only stores
        // false and does not start a permission request.
        if (!Permissions.canDrawOverlay(this.baseActivity)){
            floatingControl.isChecked = false
        }
    }

    private fun showChooserDialog() {
        baseActivity.chooseDirectory(this, DIRECTORY_CHOOSER_REQUEST_CODE)
    }

    private fun updateFilePrefix(filePrefix: EditTextPreference) {
        val value = getValue(getString(R.string.key_fileprefix), DEFAULT_PREFIX)
        filePrefix.summary = value
    }

    private fun updateFileNameFormat(filenameFormat: ListPreference) {
        val valueDate = getValue(getString(R.string.key_filename), DEFAULT_FILENAME_FORMATE)
        val value = getValue(getString(R.string.key_fileprefix), DEFAULT_PREFIX)
        // Shows the pattern, not a formatted date, for example "recording_yyyyMMdd_HHmmss".
        filenameFormat.summary = value.toString() + "_" + valueDate
    }

    private fun updateBps(bitrate: ListPreference) {
        val value = getValue(getString(R.string.key_bitrate), DEFAULT_BITRATE)
        // The stored value must parse as a number, or toFloat throws. For example, 4194304 /
        // 1048576 gives 4.0, shown as "4.0 Mbps".
        bitrate.summary = bitsToMb(value!!.toFloat()).toString() + " Mbps"
    }

    private fun updateFps(fps: ListPreference) {
        val value = getValue(getString(R.string.key_fps), DEFAULT_FPS)
        fps.summary = value
    }

    private fun updateResolution(res: ListPreference) {
        val value = getValue(getString(R.string.key_res), DEFAULT_RESOLUTION)
        val resolution = getResolution(value)
        // Setting value stores the returned resolution, so a fallback replaces the saved one.
        res.value = resolution
        res.summary = resolution
    }


    // Falls back to a listed resolution when the saved one is larger than the screen
    private fun getResolution(res: String?): String {
        res?.let {
            val metrics = DisplayMetrics()
            val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            // Expects "WIDTHxHEIGHT"; a value with no "x" or with non-numeric parts throws here or
            // at toInt.
            val  list = res.split("x")
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            // The fallback happens only when the saved width exceeds the screen width and the
            // saved height also exceeds the screen height. For example, on a 1080x2220 screen,
            // "1440x2960" falls back and "720x2960" is kept.
            if (width < list[0].toInt() && height < list[1].toInt()) {
                val resolutions = ArrayList(resources
                        .getStringArray(R.array.resolutionValues).toList())
                for(item in resolutions){
                    // This is a substring match on the screen width, so the first entry containing
                    // those digits anywhere is returned, with a toast naming it.
                    if(item.contains(width.toString())){
                        Toast.makeText(activity,getString( R.string.large_resolution_selected_toast,item),Toast.LENGTH_SHORT).show()
                        return item
                    }
                }
                // No entry contains the width, so the first listed value is used without a toast.
                return resolutions[0]
            } else {
                return it
            }
        }?:run{
            // A null saved value, which needs a null stored under the key, falls back to the
            // default.
            return DEFAULT_RESOLUTION
        }
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
    }

    // Changes made while paused do not refresh the summaries until the fragment is created again.
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }


    // The default comes back only when the key is absent.
    private fun getValue(key: String, defVal: String): String? {
        return prefs.getString(key, defVal)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A key with no preference on this screen matches no branch below, so no cast is made on
        // it.
        val updatedPref: Preference = findPreference(key)
        if (key == getString(R.string.key_res)) {
            updateResolution(updatedPref as ListPreference)
        } else if (key == getString(R.string.key_fps)) {
            updateFps(updatedPref as ListPreference)
        } else if (key == getString(R.string.key_bitrate)) {
            updateBps(updatedPref as ListPreference)
        } else if (key == getString(R.string.key_audiorec)) {
            // Checking it asks for the permission, and the checkbox ends up matching the result
            // delivered for request 101; unchecking needs no permission.
            if ((updatedPref as CheckBoxPreference).isChecked)
                baseActivity.verifyPermission(this, RECORD_AUDIO_PERMISSION, RECORD_AUDIO_REQUEST_CODE)
        } else if (key == getString(R.string.key_filename)) {
            updateFileNameFormat(updatedPref as ListPreference)
        } else if (key == getString(R.string.key_fileprefix)) {
            updateFilePrefix(updatedPref as EditTextPreference)
            // The filename summary also shows the prefix, so a prefix change refreshes both
            // summaries.
            updateFileNameFormat(filenameFormat)
        }else if (key == getString(R.string.key_floating_control)) {
            // Without overlay permission, the checkbox state is ignored and the permission is
            // requested; the result arrives in onWindowPermissionGrantResult.
            if (!Permissions.canDrawOverlay(this.baseActivity)) {
                baseActivity.verifyWindowOverlayPermission(this, WINDOW_OVERLAY_REQUEST_CODE)
            } else {
                // With permission already granted, the service is started or stopped to match the
                // checkbox.
                startStopControlService((updatedPref as CheckBoxPreference).isChecked)
            }
        }else if (key == getString(R.string.key_show_touch)) {
            val showTouch = updatedPref as CheckBoxPreference
            // Unchecking stores false, which calls this listener again with the box unchecked, so
            // this branch then does nothing.
            if (showTouch.isChecked && !hasPluginInstalled()){
                showTouch.isChecked = false
                showDownloadAlert()
            }
        }
    }

    private fun showDownloadAlert() {
        Log.d(LOG_TAG, "Download alert")
    }

    private fun hasPluginInstalled(): Boolean {
        val pmgr = baseActivity.packageManager
        try {
            // Presence is detected by the lookup succeeding; a missing package throws
            // NameNotFoundException, handled below as false.
            pmgr.getPackageInfo("com.azteam.screencamplugin",PackageManager.GET_META_DATA)
            return true
        }catch (e : PackageManager.NameNotFoundException){
            Log.d(LOG_TAG, "Plugin not installed")

        }
        return false
    }

    // Divides by 1048576 (1024 × 1024), so the result is in binary megabits; a value of 8000000
    // shows about 7.63.
    private fun bitsToMb(bps: Float): Float {
        return bps / 1048576
    }

}
