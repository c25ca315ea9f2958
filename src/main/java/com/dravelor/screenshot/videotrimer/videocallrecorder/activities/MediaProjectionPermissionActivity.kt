/*
 * Asks for screen-capture permission as soon as the activity starts. Once permission is granted,
 * it mirrors the screen into a virtual display whose surface comes from an ImageTransmogrifier
 * sized to match. The record control service is stopped before capture begins and started again in
 * updateImage. The first updateImage call stops the projection and writes the bytes to a file
 * named from the prefix and pattern settings. It then asks the media scanner to index the file,
 * shows a toast with the outcome and finishes. Display and projection callbacks run on a
 * background HandlerThread, which is started only after the grant.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaScannerConnection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjection.Callback
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_FILENAME_FORMATE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_IMAGE_EXTENTION
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_PREFIX
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_IMAGE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ImageTransmogrifier
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.LOG_TAG
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class MediaProjectionPermissionActivity : Activity() {

    private var transmogrifier: ImageTransmogrifier? = null
    /**
     * Capture shows only this display's own content and the display is public; the two flags are
     * combined as a bitmask.
     */
    val VIRT_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY or
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
    private val handlerThread = HandlerThread(
        javaClass.getSimpleName(),
        Process.THREAD_PRIORITY_BACKGROUND
    )
    /**
     * Null until the capture request is granted; it then posts to handlerThread's looper, so
     * display and projection callbacks run off the main thread.
     */
    var handler: Handler? = null
        private set
    private var latestPng: AtomicReference<ByteArray> = AtomicReference()
    private lateinit var settings: SettingsManager
    val cb: Callback = object : Callback() {
        override fun onStop() {
        }
    }
    private lateinit var mgr: MediaProjectionManager

    private var projection: MediaProjection? = null
    private lateinit var wmgr: WindowManager

    private var vdisplay: VirtualDisplay? = null
    /**
     * Becomes true once the first updateImage call has saved, so later calls skip saving, toasting
     * and finishing.
     */
    private var isFirst: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window must draw system bar backgrounds and must not have a translucent status bar
        // for the status bar color set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)

        settings = SettingsManager(this)

        mgr = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        wmgr = getSystemService(WINDOW_SERVICE) as WindowManager
        // Request code 100 must match the check in onActivityResult, where the system dialog's
        // answer arrives.
        startActivityForResult(mgr.createScreenCaptureIntent(), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100) {
            // A denied or cancelled request closes the activity without capturing anything.
            if (resultCode == RESULT_OK) {

                // Paired with startRecordControlService in updateImage, so the service is down
                // only while the screenshot is taken.
                AndroidApplication.instance?.stopRecordControlService()

                // The thread must be started before getLooper is called, because getLooper returns
                // null for a thread that is not running.
                handlerThread.start()
                handler = Handler(handlerThread.getLooper())
                Thread.sleep(100)
                // A granted result comes with data, which the !! relies on.
                projection = mgr.getMediaProjection(resultCode, data!!)
                transmogrifier = ImageTransmogrifier(this)

                // The display takes the transmogrifier's width and height and the screen density,
                // and renders into the transmogrifier's surface, so the captured screen lands
                // there.
                vdisplay = projection?.createVirtualDisplay(
                    "andprojector",
                    transmogrifier!!.width,
                    transmogrifier!!.height,
                    resources.displayMetrics.densityDpi,
                    VIRT_DISPLAY_FLAGS,
                    transmogrifier?.getSurface(),
                    null,
                    handler
                )
                projection?.registerCallback(cb, handler)
            } else {
                this.finish()
            }
        }
        // Results with other request codes are only passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Expects transmogrifier to have been set by a granted capture. The display is only resized
     * when the size changed; the new surface goes in before the old transmogrifier is closed.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val newTransmogrifier = ImageTransmogrifier(this)
        if (transmogrifier!!.width == newTransmogrifier.width && transmogrifier!!.height == newTransmogrifier.height) {
            return
        }
        val oldTransmogrifier: ImageTransmogrifier = transmogrifier!!
        transmogrifier = newTransmogrifier
        vdisplay?.resize(transmogrifier!!.width, transmogrifier!!.height, resources.displayMetrics.densityDpi)
        vdisplay?.setSurface(transmogrifier?.getSurface())
        oldTransmogrifier.close()
    }

    override fun onDestroy() {
        // Ends the background thread that received the frames.
        handlerThread.quitSafely()
        super.onDestroy()
    }

    fun updateImage(newPng: ByteArray?) {

        handler?.removeCallbacks(handlerThread)
        // Every call stops the projection, which ends the capture before any bytes are saved.
        projection?.stop()
        if (!isFirst) {
            // A null newPng throws here on the first call.
            val s = savFile(newPng!!)
            Log.d(LOG_TAG, "$s")
            isFirst = true
            if (s != null) {
                // Only a successful write is handed to the media scanner.
                indexFile(s)

                Toast.makeText(this, "Image Saved to : \n $s", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show()
            }

            // The service restarts whether or not the write succeeded, and the activity closes
            // after the first save attempt.
            AndroidApplication.instance?.startRecordControlService()
            finish()
        }
    }

    /**
     * Returns the saved file's path, or null when the write failed.
     */
    fun savFile(data: ByteArray): String? {

        val dir = File(DIRECTORY_FOLDER_IMAGE)
        if (!dir.exists()) {
            // If the folder cannot be created, opening the stream below fails and savFile returns
            // null.
            dir.mkdirs()
        }

        var outStream: FileOutputStream? = null
        val fileSaveName = getFileSaveName()
        // With prefix shot and pattern HHmmss at 14:05:09, the name is shot_140509, placed inside
        // the folder and followed by the image extension.
        val fileName = "$dir${File.separator}$fileSaveName$DEFAULT_IMAGE_EXTENTION"
        val outFile = File(fileName)

        try {

            outStream = FileOutputStream(outFile)
            outStream.write(data)

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                outStream!!.close()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }


        return fileName
    }

    private fun getFileSaveName(): String {
        val key = this.getString(R.string.key_filename)
        // Both settings keys come from string resources, and missing values fall back to the
        // default pattern and prefix.
        val filenameFormat = settings.getString(key, DEFAULT_FILENAME_FORMATE)

        val fileprefixKey = this.getString(R.string.key_fileprefix)
        val fileprefixValue = settings.getString(fileprefixKey, DEFAULT_PREFIX)

        val c = Calendar.getInstance()
        val date = c.getTime()

        // The pattern is formatted in the device's default locale, so text fields such as month
        // names follow that locale.
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat(filenameFormat, java.util.Locale.getDefault())
        return fileprefixValue + "_" + sdf.format(date)
    }

    private fun indexFile(path: String) {
        val paths = ArrayList<String>()
        paths.add(path)
        // A null type array lets the scanner judge the type from the file itself; the completion
        // listener only logs.
        MediaScannerConnection.scanFile(this
            , paths.toTypedArray()
            , null
            , object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    Log.d(LOG_TAG, "file index")
                }
            })
    }
}
