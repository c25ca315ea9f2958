/*
 * Deletes by the uri's path part alone, so its scheme and authority are ignored.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.net.Uri
import java.io.File

object Utils {

    /**
     * Deletes the file at the uri's path; false when there is none or it could not be deleted.
     */
    fun deleteFile(uri: Uri?): Boolean {
        val path = uri?.path ?: return false
        return File(path).delete()
    }
}
