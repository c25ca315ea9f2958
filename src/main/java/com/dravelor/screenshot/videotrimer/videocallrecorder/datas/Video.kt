/*
 * Holds one video entry's name, Uri, modification date and section flag, ordered by date.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.datas

import android.net.Uri
import java.util.Date

data class Video(
    var fileName: String? = null,
    var file: Uri? = null,
    var lastModified: Date? = null,
    var isSection:Boolean = false
) : Comparable<Video> {

    override fun compareTo(video: Video): Int {
        // Both dates must be non-null; ascending order puts older entries first.
        return lastModified!!.compareTo(video.lastModified)

    }
}
