/*
 * Serves as the app's Application class: on start it publishes itself as a static instance, builds
 * the Dagger component and injects into itself, and initializes Mobile Ads. It then prepares and
 * loads one interstitial ad, builds the intents for the two record services, and starts the
 * floating control service if that setting is on. showInterstitial stores one waiting listener,
 * which the ad callbacks notify once and then clear; every close also triggers a reload. The order
 * in onCreate matters: instance must be set before initInterstitial, which dereferences it with
 * !!.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDex
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.AdsListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.injector.AppComponent
import com.dravelor.screenshot.videotrimer.videocallrecorder.injector.DaggerAppComponent
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordControlService
import com.dravelor.screenshot.videotrimer.videocallrecorder.services.RecordService
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ADMOB_INTERSTITIAL_ID
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.APPLICATION_ID
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager
import javax.inject.Singleton
import kotlin.LazyThreadSafetyMode

@Singleton
class AndroidApplication : Application() {
    /**
     * A single ad object is reused for every show and reloaded after each close.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var settings: SettingsManager
    /**
     * Holds at most one waiting caller; a second showInterstitial call before a close replaces the
     * first caller, which is then never notified.
     */
    private var adListener: AdsListener? = null

    /**
     * Only this class assigns it, in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recordServiceIntent: Intent
        private set

    private lateinit var floatingControlIntent: Intent

    /**
     * Returns the same intent object that startRecordControlService and stopRecordControlService
     * use, so callers cannot replace it.
     */
    val recordControlServiceIntent: Intent
        get() = floatingControlIntent

    /**
     * With LazyThreadSafetyMode.NONE the component is built unsynchronized on first access, which
     * is injectMembers during onCreate on the main thread.
     */
    val component: AppComponent by lazy(LazyThreadSafetyMode.NONE) {
        DaggerAppComponent.builder()
                .application(this)
                .build()
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        settings = SettingsManager(this)

        injectMembers()

        initializeLeakDetection()

        MobileAds.initialize(this, APPLICATION_ID)

        initInterstitial()
        loadInterstitial()

        recordServiceIntent = Intent(AndroidApplication.instance, RecordService::class.java)
        floatingControlIntent = Intent(AndroidApplication.instance, RecordControlService::class.java)


        // The control service starts here only when the stored preference is true; a missing key
        // counts as false.
        if (settings.getBoolean(getString(R.string.key_floating_control), false)) startRecordControlService()


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets later startup code use classes from secondary dex
        // files.
        MultiDex.install(this)
    }

    fun startRecordControlService() {
        startService(floatingControlIntent)
    }

    fun stopRecordControlService() {
        stopService(floatingControlIntent)
    }

    private fun injectMembers() {
        component.inject(this)
    }

    private fun initializeLeakDetection() {}

    private fun initInterstitial() {
        mInterstitialAd = InterstitialAd(AndroidApplication.instance!!)
        mInterstitialAd!!.adUnitId = ADMOB_INTERSTITIAL_ID
        mInterstitialAd!!.adListener = object : AdListener() {
            // A failed load is reported to a listener still waiting as a close, so its flow
            // continues. Each listener is told once and then dropped.
            override fun onAdFailedToLoad(errorCode: Int) {
                if (adListener != null) {
                    adListener!!.onAdClosed()
                    adListener = null
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }


            override fun onAdClosed() {
                super.onAdClosed()
                // Reloading right after a close means the next showInterstitial call can find a
                // loaded ad.
                loadInterstitial()
                if (adListener != null) {
                    adListener!!.onAdClosed()
                    adListener = null
                }
            }
        }
    }

    fun loadInterstitial() {
        // No request is made without an ad object or while a load is pending, so repeated calls do
        // not stack requests.
        if (mInterstitialAd != null) {
            if (!mInterstitialAd!!.isLoading) {
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequest)
            }
        }
    }


    fun showInterstitial(adsListener: AdsListener) {
        // Stored before showing so the close and failure callbacks reach this caller. With no
        // loaded ad, the caller continues at once and nothing is left stored for it.
        this.adListener = adsListener
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        } else {
            this.adListener = null
            adsListener.onAdClosed()
        }
    }

    companion object {
        /**
         * Null until onCreate runs; the private setter keeps assignment inside this class.
         */
        var instance: AndroidApplication? = null
            private set

        private fun setInstance(current: AndroidApplication) {
            instance = current
        }
    }
}
