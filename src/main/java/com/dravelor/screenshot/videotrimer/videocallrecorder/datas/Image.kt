/*
 * Holds one image entry's name, Uri, modification date and section flag, ordered by date.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.datas

import android.net.Uri
import java.util.Date

data class Image(
    var fileName: String? = null,
    var file: Uri? = null,
    var lastModified: Date? = null,
    var isSection:Boolean = false
) : Comparable<Image> {

    override fun compareTo(image: Image): Int {
        // Both dates must be non-null; ascending order puts older entries first.
        return lastModified!!.compareTo(image.lastModified)
    }
}
