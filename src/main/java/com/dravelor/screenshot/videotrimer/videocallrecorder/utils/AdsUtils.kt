/*
 * Each call builds a fresh AdView on the given activity, so a frame gets one new banner per call.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdsUtils {

    /**
     * Puts a banner into frame and requests its ad.
     */
    fun initAd(activity: Activity, frame: FrameLayout) {
        val adView = AdView(activity)
        // Size and unit id both have to be set before loadAd, which this order keeps.
        adView.adSize = AdSize.BANNER
        adView.adUnitId = BANNER_ID
        frame.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
