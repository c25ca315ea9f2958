/*
 * Declares a single hook for implementers to run when an ad closes.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks

interface AdsListener {

    fun onAdClosed()
}
