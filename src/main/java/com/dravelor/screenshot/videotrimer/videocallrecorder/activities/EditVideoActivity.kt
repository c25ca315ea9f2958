/*
 * Hosts a K4LVideoTrimmer for the video whose URI string arrives in the intent extra, and finishes
 * at once with a toast when that extra is missing. The trimmer reports back through the two
 * listener callbacks. A non-null result is passed to the media scanner and a progress dialog is
 * shown. When the scan completes, the dialog is cancelled and the activity finishes with result
 * code 1004. Cancelling just finishes.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.activities

import android.app.ProgressDialog
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.EXTRA_VIDEO_EDIT_URI
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.LOG_TAG
import java.io.File
import life.knowledge4.videotrimmer.K4LVideoTrimmer
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener

class EditVideoActivity : BaseActivity(), OnTrimVideoListener {

    /**
     * A null uri is ignored, so no dialog appears and the activity stays open.
     */
    override fun getResult(uri: Uri?) {
        if (uri != null) {
            Log.d(LOG_TAG, uri.getPath())
            indexFile(uri.path!!)
            // The dialog is built through runOnUiThread, so it is created on the UI thread
            // whichever thread delivers the result.
            runOnUiThread {
                saveProgress = ProgressDialog(this@EditVideoActivity)
                saveProgress.setMessage(getString(R.string.save_progress_message))
                saveProgress.setTitle(getString(R.string.save_progress_title))
                saveProgress.setIndeterminate(true)

                saveProgress.show()

            }
        }

    }

    private fun indexFile(path: String) {
        val paths: ArrayList<String> = ArrayList()
        paths.add(path)
        val array: Array<String> = paths.toTypedArray()

        // The scan runs asynchronously; its callback closes the dialog, sets result code 1004 and
        // finishes.
        MediaScannerConnection.scanFile(this, array, null, MediaScannerConnection.OnScanCompletedListener { path, uri ->
            Log.d(LOG_TAG, "Scan Completed : " + path)
            saveProgress.cancel()
            setResult(1004)
            finish()
        })
    }

    override fun cancelAction() {
        finish()
    }

    /**
     * Assigned only inside getResult's UI runnable.
     */
    private lateinit var saveProgress: ProgressDialog

    override fun getLayoutResource(): Int {
        return R.layout.activity_edit_video
    }

    override fun onActivityReady(savedInstanceState: Bundle?) {

        if (!intent.hasExtra(EXTRA_VIDEO_EDIT_URI)) {
            Toast.makeText(this@EditVideoActivity, getString(R.string.edit_video_not_found), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val source = Uri.parse(intent.getStringExtra(EXTRA_VIDEO_EDIT_URI))

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(this, source)
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        retriever.release()
        // The metadata duration is a millisecond string; parseLong throws if it is null or not
        // numeric.
        val timeInMillisec = java.lang.Long.parseLong(time)

        // A 65000 ms video gives 65000 / 1000 + 1000 = 1065, which becomes the trimmer's maximum
        // duration.
        val duration = timeInMillisec / 1000 + 1000
        Log.d(LOG_TAG, duration.toString())
        val file = File(source.path)

        val videoTimeLine = findViewById<K4LVideoTrimmer>(R.id.videoTimeLine)
        videoTimeLine.setOnTrimVideoListener(this)
        videoTimeLine.setVideoURI(source)
        videoTimeLine.setMaxDuration(duration.toInt())
        Log.d(LOG_TAG, "Edited file save name: ${file.absolutePath}")
        // The trimmed output goes into the source file's own directory; the trailing slash is
        // appended to the parent path.
        videoTimeLine.setDestinationPath(file.parent + "/")
    }
}
