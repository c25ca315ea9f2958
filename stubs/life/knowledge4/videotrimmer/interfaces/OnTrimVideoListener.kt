/*
 * Stand-in for the K4L video trimmer library's listener (life.knowledge4.videotrimmer), which no
 * open registry serves.
 */
package life.knowledge4.videotrimmer.interfaces

import android.net.Uri

interface OnTrimVideoListener {
    fun getResult(uri: Uri?)

    fun cancelAction()
}
