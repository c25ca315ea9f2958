/*
 * Single-method callback that receives a chosen directory Uri along with its request code.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks

import android.net.Uri

interface OnDirectoryChooseCallback {
    fun onDirectoryChoosed(requestCode: Int, uri: Uri)
}
