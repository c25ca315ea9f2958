/*
 * Logs a fixed greeting at debug level under the literal tag "LOG_TAG", not the LOG_TAG constant.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.repositories

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HomeRepository @Inject constructor() {
    fun print() {
        Log.d("LOG_TAG", "Hello World")
    }
}
