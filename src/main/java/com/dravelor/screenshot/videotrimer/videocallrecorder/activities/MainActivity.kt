/*
 * Hosts the app's drawer-driven main screen and routes the user into screen recording.
 * onActivityReady injects the fragments, sets up the toolbar, ad and drawer, then shows the first
 * fragment. Drawer picks go through displaySelectedFragment, which for settings, videos and images
 * waits for an interstitial to close before switching. Videos, images and the record button first
 * pass a storage permission check, whose answer returns in onPermissionRequestResult keyed by
 * request code. A granted recording request opens the screen-capture prompt, and its outcome
 * arrives in onScreenCapturePermissionResult, which hands the capture data to the recording
 * service.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.activities

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.AdsListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnScreenCaptureCallback
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.HomeFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.ImagesFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.VideosFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.permissions.Permissions
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_START
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.AdsUtils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.AppsUtils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.EXTRA_RECORD_VIDEO_FLOATING
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.MediaType
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORDER_INTENT_DATA
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORDER_INTENT_RESULT
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SCREEN_RECORD_REQUEST_CODE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.STORAGE_PERMISSION
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.STORAGE_RECORD_REQUEST_CODE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.STORAGE_REQUEST_CODE
import javax.inject.Inject

/**
 * Acts as its own drawer listener, permission callback and screen-capture callback, so all three
 * kinds of result land back in this class.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    Permissions.OnPermissionGrantedCallback, OnScreenCaptureCallback {

    /**
     * Holds the fragment chosen for display; it is null only until onActivityReady assigns
     * homeFragment, and changeFragment shows whatever it holds.
     */
    private var fragment: Fragment? = null

    @Inject
    lateinit var homeFragment: HomeFragment

    @Inject
    lateinit var imagesFragment: ImagesFragment

    private var mediaProjectionManager: MediaProjectionManager? = null

    /**
     * Set just before each STORAGE_REQUEST_CODE permission check and read only when that check's
     * result arrives, so it is initialised before any read.
     */
    private lateinit var mediaType: MediaType

    /**
     * Kept so fragment transactions started later from callbacks receive the bundle the activity
     * was created with.
     */
    private var savedInstanceState: Bundle? = null

    @Inject
    lateinit var settingsFragment: SettingsFragment

    @Inject
    lateinit var settingsPreferenceFragment: SettingsPreferenceFragment

    @Inject
    lateinit var videosFragment: VideosFragment

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    /**
     * Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
     */
    override fun onScreenCapturePermissionResult(resultCode: Int, data: Intent?) {
        var intent: Intent? = null

        when (resultCode) {
            RESULT_OK -> {
                // Only the string form of data is stored here; the Intent itself goes to the
                // service as an extra below.
                settings.putString(RECORDER_INTENT_DATA, data.toString())
                intent = AndroidApplication.instance?.recordServiceIntent
                intent?.apply {
                    action = ACTION_SCREEN_RECORDING_START
                    putExtra(RECORDER_INTENT_DATA, data)
                    putExtra(RECORDER_INTENT_RESULT, resultCode)

                    AndroidApplication.instance?.startService(this)
                    // finish runs inside the apply block, so if the application instance or its
                    // recordServiceIntent is null, no service starts and the activity stays open.
                    finish()
                }
            }

            RESULT_CANCELED -> {
                notify(R.string.screen_recording_permission_denied)
                // equals on a null action yields false, so a normal launch keeps the activity open
                // after denial, while a shortcut launch closes it.
                if (this.intent?.action.equals(getString(R.string.app_shortcut_action))) {
                    finish()
                }
            }
        }
    }

    override fun onActivityReady(savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState

        // Must run before homeFragment and the other injected fragments are read below, or those
        // lateinit properties throw.
        appComponent.inject(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        AdsUtils.initAd(this, findViewById<FrameLayout>(R.id.ad_layout))

        initDrawerLayout()

        fragment = homeFragment
        // Because fragment is now non-null, displaySelectedFragment takes the menu branch, and
        // nav_home swaps in videosFragment, so the first screen shown is videosFragment.
        displaySelectedFragment(R.id.nav_home)

        // Fetched before any path below opens the capture prompt; a null manager makes those calls
        // do nothing.
        mediaProjectionManager =
            getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        // The record button's storage result returns as STORAGE_RECORD_REQUEST_CODE, and only a
        // grant leads on to the capture prompt.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            this@MainActivity.verifyPermission(
                this,
                STORAGE_PERMISSION,
                STORAGE_RECORD_REQUEST_CODE
            )

        }

        // Shortcut launches and launches carrying EXTRA_RECORD_VIDEO_FLOATING open the capture
        // prompt at once, without the storage check the record button uses.
        if (intent.action != null && intent.action == getString(R.string.app_shortcut_action)) {
            mediaProjectionManager?.apply {
                openScreenCaptureIntent(
                    this@MainActivity,
                    this,
                    SCREEN_RECORD_REQUEST_CODE
                )
            }
        } else {
            if (intent.hasExtra(EXTRA_RECORD_VIDEO_FLOATING)) {
                mediaProjectionManager?.apply {
                    openScreenCaptureIntent(
                        this@MainActivity,
                        this,
                        SCREEN_RECORD_REQUEST_CODE
                    )
                }
            }
        }
    }

    private fun initDrawerLayout() {
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
    }

    /**
     * With the drawer open, back only closes it; otherwise the rate dialog is shown and super is
     * not called, so the activity is not finished here.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            AppsUtils.rateUsDialog(this, this)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        displaySelectedFragment(item.itemId)

        return true
    }

    /**
     * Home switches at once, while settings, videos and images switch only when the interstitial's
     * onAdClosed fires. Example: with fragment set and nav_images picked, applied stays true once
     * showInterstitial returns non-null, and the screen changes later, after the ad closes and
     * storage is granted.
     */
    private fun displaySelectedFragment(itemId: Int) {
        // Falls back to the home fragment when there is no fragment yet or no ad could be shown
        var applied = true

        if (fragment != null) {
            when (itemId) {
                // applied turns false if the application instance is null or showInterstitial
                // returns null; no listener will then switch screens, so homeFragment is added
                // below.
                R.id.nav_settings -> applied = AndroidApplication.instance?.showInterstitial(object :
                    AdsListener {
                    override fun onAdClosed() {
                        fragment = settingsFragment
                        changeFragment()
                    }
                }) != null
                // Videos and images do not switch here. They record mediaType, close the drawer
                // and ask for storage, leaving the choice of fragment to
                // onPermissionRequestResult.
                R.id.nav_videos -> applied = AndroidApplication.instance?.showInterstitial(object :
                    AdsListener {
                    override fun onAdClosed() {
                        mediaType = MediaType.VIDEOS
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                        this@MainActivity.verifyPermission(
                            this@MainActivity,
                            STORAGE_PERMISSION,
                            STORAGE_REQUEST_CODE
                        )

                    }
                }) != null
                R.id.nav_images -> applied = AndroidApplication.instance?.showInterstitial(object :
                    AdsListener {
                    override fun onAdClosed() {
                        mediaType = MediaType.IMAGES
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                        this@MainActivity.verifyPermission(
                            this@MainActivity,
                            STORAGE_PERMISSION,
                            STORAGE_REQUEST_CODE
                        )

                    }
                }) != null

                // These items open outside actions and leave applied true, so the current fragment
                // stays in place.
                R.id.nav_privacy -> AppsUtils.privacyPolicy(this)
                R.id.nav_rate -> AppsUtils.rateUs(this)
                R.id.nav_more -> AppsUtils.moreApps(this)
                R.id.nav_share -> AppsUtils.shareApp(this)
                // The home item shows videosFragment, not homeFragment.
                R.id.nav_home -> {
                    fragment = videosFragment
                    changeFragment()
                }
                else -> {
                }
            }
        } else {
            applied = false
        }

        // Runs when no fragment was set yet or an interstitial could not be requested;
        // homeFragment is added with the saved bundle instead of replacing the current fragment.
        if (!applied) addFragment(savedInstanceState, homeFragment)
    }

    /**
     * Callers must set fragment first. It replaces the shown fragment and closes the drawer, and
     * does nothing when fragment is null.
     */
    fun changeFragment() {
        if (fragment != null) {
            replaceFragment(savedInstanceState, fragment!!)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
    }

    /**
     * The request code tells the record button (STORAGE_RECORD_REQUEST_CODE) apart from the videos
     * and images items (STORAGE_REQUEST_CODE). Other codes are ignored, and a denial in either
     * case only shows the storage message.
     */
    override fun onPermissionRequestResult(requestCode: Int, isGranted: Boolean) {
        when (requestCode) {
            STORAGE_RECORD_REQUEST_CODE -> {
                when {
                    isGranted -> {
                        mediaProjectionManager?.apply {
                            openScreenCaptureIntent(
                                this@MainActivity,
                                this,
                                SCREEN_RECORD_REQUEST_CODE
                            )
                        }
                    }
                    !isGranted -> notify(R.string.storage_permission_msg)
                }
            }
            STORAGE_REQUEST_CODE -> {
                when {
                    isGranted -> {
                        // mediaType was set in the matching onAdClosed, so VIDEOS maps to
                        // videosFragment and IMAGES to imagesFragment.
                        fragment = when (mediaType) {
                            MediaType.VIDEOS -> videosFragment
                            MediaType.IMAGES -> imagesFragment
                        }
                        changeFragment()
                    }
                    !isGranted -> notify(R.string.storage_permission_msg)
                }
            }
        }
    }
}
