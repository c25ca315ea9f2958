/*
 * Single-method callback carrying a screen-capture permission result code and an optional data
 * Intent.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks

import android.content.Intent

interface OnScreenCaptureCallback {
    fun onScreenCapturePermissionResult(resultCode: Int, data: Intent?)
}
