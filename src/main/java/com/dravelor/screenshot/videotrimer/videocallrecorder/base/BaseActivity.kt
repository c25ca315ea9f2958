/*
 * Base activity that inflates a subclass layout, creates a settings helper, then hands control to
 * the subclass. It also routes runtime-permission, overlay-permission, directory-picker and
 * screen-capture results back to the callers that asked for them. Each request method stores its
 * callback and request code in fields. onActivityResult or onRequestPermissionsResult later
 * matches the returned code against those fields and invokes the stored callback. Only one pending
 * request of each kind is tracked, because a new request overwrites the stored callback and code.
 * The fragment helpers add or replace into the fragmentContainer view, and notify shows a Snackbar
 * over it.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base

import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnDirectoryChooseCallback
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnScreenCaptureCallback
import com.dravelor.screenshot.videotrimer.videocallrecorder.injector.AppComponent
import com.dravelor.screenshot.videotrimer.videocallrecorder.permissions.Permissions
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager
import kotlin.LazyThreadSafetyMode

abstract class BaseActivity : AppCompatActivity() {

    private var callback: Permissions.OnPermissionGrantedCallback? = null

    private var windowPermissionCallback : Permissions.OnWindowPermissionGrantedCallback? = null

    private var directoryChooseCallback : OnDirectoryChooseCallback? = null

    private var onScreenCaptureCallback : OnScreenCaptureCallback? = null

    /**
     * -1 means no runtime-permission request is pending; onRequestPermissionsResult resets it to
     * -1 after every result.
     */
    private var requestCode = -1

    /**
     * This and the next two codes hold the pending overlay, directory and screen-capture requests,
     * which onActivityResult compares against; each is -1 until its request is made.
     */
    private var windowPermissionRequest = -1

    private var directoryChooserRequestCode = -1

    private var screenRecordRequestCode = -1

    @LayoutRes
    protected abstract fun getLayoutResource() : Int

    protected abstract fun onActivityReady(savedInstanceState: Bundle?)

    protected lateinit var settings : SettingsManager

    /**
     * Created on first access without synchronization, so it must only be read from one thread; it
     * casts application to AndroidApplication and reads its component.
     */
    val appComponent: AppComponent by lazy(LazyThreadSafetyMode.NONE){
        (application as AndroidApplication).component
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before settings and onActivityReady so subclasses can look up views
        // there; settings is lateinit and is only usable from this point on.
        setContentView(getLayoutResource())
        settings = SettingsManager(this)
        onActivityReady(savedInstanceState)
    }

    /**
    verify whether the permission is granted
     */
    fun verifyPermission(callback: Permissions.OnPermissionGrantedCallback?,permissions : Array<String>,requestCode : Int){
        // Callback and code are stored first so the later system result can be matched; if every
        // permission is already held, the callback gets true at once, is cleared, and no dialog is
        // shown.
        this.callback = callback
        this.requestCode = requestCode
        if(Permissions.hasSelfPermission(this,permissions)){
            this.callback?.onPermissionRequestResult(requestCode , true)
            this.callback = null
        }else{
            //request the permission
            Permissions.requestAllPermissions(this , permissions , requestCode)
        }
    }

    fun chooseDirectory(callback: OnDirectoryChooseCallback , requestCode: Int){
        this.directoryChooseCallback = callback
        this.directoryChooserRequestCode = requestCode
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        i.addCategory(Intent.CATEGORY_DEFAULT)
        // The chosen tree URI comes back through onActivityResult under this same requestCode.
        startActivityForResult(Intent.createChooser(i, "Choose directory"), requestCode)
    }

    fun openScreenCaptureIntent(callback: OnScreenCaptureCallback , mediaProjectionManager: MediaProjectionManager , requestCode: Int){
        this.screenRecordRequestCode = requestCode
        this.onScreenCaptureCallback = callback
        // Only the user's consent Intent is requested here; the returned data is passed through to
        // the callback unchanged.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent() , requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branches are tested in order, so if two flows were given the same code, the earlier
        // branch takes the result.
        when (requestCode) {
            windowPermissionRequest -> {
                // The grant is read from Permissions.canDrawOverlay at return time, and resultCode
                // is ignored for this flow.
                windowPermissionCallback?.onWindowPermissionGrantResult(requestCode , Permissions.canDrawOverlay(this))
                windowPermissionRequest = -1
                windowPermissionCallback = null
            }
            directoryChooserRequestCode ->{
                // The callback fires only on RESULT_OK with the picked URI; on any other result it
                // stays stored.
                if(resultCode == RESULT_OK){
                    directoryChooseCallback?.onDirectoryChoosed(requestCode , data!!.data!!)
                    this.directoryChooseCallback = null
                }
            }
            screenRecordRequestCode ->{
                // RESULT_OK and RESULT_CANCELED are both forwarded with the raw resultCode; any
                // other code is dropped, and the callback is cleared in every case.
                if(resultCode == RESULT_OK){
                    onScreenCaptureCallback?.onScreenCapturePermissionResult(resultCode , data)
                }else if (resultCode == RESULT_CANCELED){
                    onScreenCaptureCallback?.onScreenCapturePermissionResult(resultCode , data)
                }
                onScreenCaptureCallback = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun verifyWindowOverlayPermission(callback: Permissions.OnWindowPermissionGrantedCallback?, requestCode: Int){
        this.windowPermissionCallback = callback
        this.windowPermissionRequest = requestCode
        // If overlay drawing is already allowed, the callback gets true immediately; otherwise the
        // stored request code waits for onActivityResult.
        if(Permissions.canDrawOverlay(this)){
            windowPermissionCallback?.onWindowPermissionGrantResult(requestCode, true)
        }else{
            Permissions.checkOverlayPermission(this , requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == this.requestCode){
            // An empty grantResults, which the platform returns when a request is interrupted,
            // counts as denied.
            if(grantResults.isNotEmpty() && Permissions.hasGranted(grantResults)){
                callback?.onPermissionRequestResult(requestCode, true)
            }else{
                callback?.onPermissionRequestResult(requestCode , false)
            }
        }
        // State is cleared even when the code did not match, so a result for any other code also
        // drops the pending callback.
        callback = null
        this.requestCode = -1
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * When savedInstanceState is non-null, this returns the bundle and skips the transaction,
     * because the fragment manager restores existing fragments after recreation; otherwise it
     * commits the add and returns commit's id.
     */
    fun addFragment(savedInstanceState: Bundle?, fragment: Fragment) = savedInstanceState ?: supportFragmentManager.inTransaction {
        setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
        add(R.id.fragmentContainer, fragment)}

    fun replaceFragment(savedInstanceState: Bundle?, fragment: Fragment) = savedInstanceState ?: supportFragmentManager.inTransaction {
        setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
        replace(R.id.fragmentContainer, fragment)}

    /**
     * Requires the current layout to contain R.id.fragmentContainer as a FrameLayout.
     */
    internal fun notify(@StringRes message: Int) =
            Snackbar.make(findViewById<FrameLayout>(R.id.fragmentContainer), message, Snackbar.LENGTH_SHORT).show()
}
