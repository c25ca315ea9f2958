/*
 * Records the screen to an MP4 file as a foreground service. A MediaProjection mirrors the display
 * into a VirtualDisplay whose surface is the input of a MediaRecorder. onStartCommand routes
 * start, pause, resume and stop intents. Start reads settings into companion fields, then builds
 * the recorder, projection and display, and posts an ongoing notification. Stop tears all of this
 * down and asks the media scanner to index the file. When the scan completes, a main-looper
 * handler shows a toast and a share/edit notification for SAVEPATH, and the service stops itself.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.services

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseIntArray
import android.view.Surface
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.EditVideoActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_PAUSE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_RESUME
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_START
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.ACTION_SCREEN_RECORDING_STOP
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.CHANNEL_ID
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_BITRATE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_EXTENTION
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_FILENAME_FORMATE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_FPS
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DEFAULT_PREFIX
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_VIDEOS
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.EXTRA_VIDEO_EDIT_URI
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.LOG_TAG
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.NavigationUtils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.NotificationHelper
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORDER_INTENT_DATA
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.RECORDER_INTENT_RESULT
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SCREEN_RECORDER_NOTIFICATION_ID
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SCREEN_RECORDER_SHARE_NOTIFICATION_ID
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Silences deprecation warnings for older APIs used below, such as WindowManager.defaultDisplay
 * and getParcelableExtra.
 */
@Suppress("DEPRECATION")
class RecordService : Service() {

    /**
     * Wall-clock millis when the current running stretch began; set on start and on every resume.
     */
    private var startTime: Long = 0
    /**
     * Total millis recorded before the latest pause, summed by pauseRecording. resumeRecording
     * uses it to backdate the chronometer so it shows the whole recorded time.
     */
    private var elapsedTime = 0L

    /*Properties*/
    private lateinit var mediaRecorder: MediaRecorder

    /**
     * Non-null only while a projection is active; destroyMediaProjection stops it and sets it back
     * to null.
     */
    private var mediaProjection: MediaProjection? = null
    /**
     * Assigned in startRecording before it is registered. The teardown unregisters this same
     * instance.
     */
    private lateinit var mediaProjectionCallback: MediaProjectionCallback
    /**
     * Acts as the "recording is set up" marker: stopScreenSharing returns early while it is null.
     */
    private var virtualDisplay: VirtualDisplay? = null
    private var mediaProjectionManager: MediaProjectionManager? = null

    /**
     * Assigned only inside getResolution, which initPreferencesValue always calls, so it is set
     * before initRecorder reads the rotation.
     */
    private lateinit var window: WindowManager

    /**
     * Assigned in initPreferencesValue; stopRecording reads it, so a start must have happened
     * first.
     */
    private lateinit var prefs: SettingsManager
    /**
     * Becomes true only after mediaRecorder.start() succeeds, and false after every teardown. It
     * blocks a second start.
     */
    private var isRecording = false

    /**
     * Receives the empty message posted by the media-scan callback, so the toast and notification
     * run on the main thread; the message contents are ignored.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            Toast.makeText(
                this@RecordService,
                R.string.screen_recording_stopped_toast,
                Toast.LENGTH_SHORT
            ).show()
            showShareNotification()
        }
    }

    /**
     * Settings and the output path live in the companion, so showShareNotification can still read
     * SAVEPATH after the recorder has been released.
     */
    companion object {
        private var FPS = 0
        private var HEIGHT = 0
        private var WIDTH = 0
        private var BITRATE = 0
        private var mustRecordAudio = false
        /**
         * Empty until initPreferencesValue builds the path for a new recording.
         */
        private var SAVEPATH: String = ""
        /**
         * Filled by getResolution from the default display metrics.
         */
        private var DENSITY_DPI = 0
        /**
         * Maps Surface rotation constants to degrees passed to setOrientationHint.
         */
        private val ORIENTATION = SparseIntArray()


        init {
            ORIENTATION.append(Surface.ROTATION_0, 90)
            ORIENTATION.append(Surface.ROTATION_90, 0)
            ORIENTATION.append(Surface.ROTATION_180, 270)
            ORIENTATION.append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Only started through intents; binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A null intent, which START_STICKY restarts can deliver, or an unknown action does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                ACTION_SCREEN_RECORDING_START -> {
                    Log.d(LOG_TAG, "START")
                        // Hides the floating controls while recording; stopRecording brings them
                        // back if the floating-control setting is on.
                        AndroidApplication.instance?.stopRecordControlService()

                    startRecording(it)
                }
                ACTION_SCREEN_RECORDING_RESUME -> {
                    Log.d(LOG_TAG, "RESUME")
                    resumeRecording()
                }
                ACTION_SCREEN_RECORDING_STOP -> {
                    Log.d(LOG_TAG, "STOP")
                    stopRecording()
                }
                ACTION_SCREEN_RECORDING_PAUSE -> {
                    Log.d(LOG_TAG, "PAUSE")
                    pauseRecording()
                }
            }
        }
        return START_STICKY
    }

    /**
     * Tears down the capture, then removes the foreground notification (true removes it).
     */
    private fun stopRecording() {
        stopScreenSharing()
        stopForeground(true)

        if (prefs.getBoolean(getString(R.string.key_floating_control), false)) {
            AndroidApplication.instance?.startRecordControlService()
        }
    }

    private fun stopScreenSharing() {
        // A null virtualDisplay means recording was never set up or is already stopped, so there
        // is nothing to stop.
        if (virtualDisplay == null) {
            return
        }
        destroyMediaProjection()
    }

    /**
     * stop() finalizes the MP4, and only on success is the file indexed. If stop throws, for
     * example when no frames were written, the partial file at SAVEPATH is deleted. The finally
     * block releases everything in both cases.
     */
    private fun destroyMediaProjection() {
        try {
            mediaRecorder.stop()
            indexFile()
            Log.i(LOG_TAG, "MediaProject Stopped")
        } catch (ex: Exception) {
            Log.i(LOG_TAG, "Fatal exception! Destroying media projection failed.\n" + ex.message)
            if (File(SAVEPATH).delete()) {
                Log.d(LOG_TAG, "Corrupted filed delete successful")
            }
        } finally {
            mediaRecorder.reset()
            virtualDisplay?.release()
            // Cleared before the projection stops, so any re-entry through
            // MediaProjectionCallback.onStop hits the null check and returns.
            virtualDisplay = null
            mediaRecorder.release()
            // Unregistered before stop() so this teardown is not reported back to the callback.
            mediaProjection?.unregisterCallback(mediaProjectionCallback)
            mediaProjection?.stop()
            mediaProjection = null
        }
        // Reset even when stop() failed, so a later start is allowed.
        isRecording = false
    }

    /**
     * Runs the same teardown when the projection is ended from outside this service. A call after
     * an earlier teardown returns early because virtualDisplay is null.
     */
    inner class MediaProjectionCallback : MediaProjection.Callback() {
        override fun onStop() {
            Log.i(LOG_TAG, "Recording Stopped")
            stopScreenSharing()
        }
    }

    /**
     * Builds two targets. The first is a chooser sending the video through a content Uri, with
     * read permission granted to the receiver, used for both the tap and the share action. The
     * second is EditVideoActivity, given the raw file path.
     */
    private fun showShareNotification() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, NavigationUtils.getContentUri(this@RecordService, File(SAVEPATH)))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val editVideoPendingIntent = PendingIntent.getActivity(
            this,
            0, Intent(this, EditVideoActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_EDIT_URI, SAVEPATH)
            }, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val pIntent = PendingIntent.getActivity(
            this, 0,
            Intent.createChooser(shareIntent, getString(R.string.share_intent_title)), PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.share_recorded_video))
            .setContentText(getString(R.string.share_recorded_video_content))
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setContentIntent(pIntent)
            .addAction(android.R.drawable.ic_menu_share, getString(R.string.recording_action_share), pIntent)
            .addAction(android.R.drawable.ic_menu_edit, getString(R.string.recording_action_edit), editVideoPendingIntent)
            .build()

        // Posted with notify, not startForeground, because the service has already left the
        // foreground at this point.
        updateNotification(notification, SCREEN_RECORDER_SHARE_NOTIFICATION_ID)
    }

    /**
     * The scan runs asynchronously. Its completion callback ignores the path and Uri, posts to
     * mHandler for the UI work, then stops the service.
     */
    private fun indexFile() {
        MediaScannerConnection.scanFile(
            this, arrayListOf(SAVEPATH).toTypedArray(),
            null
        ) { s: String?, uri: Uri? ->
            mHandler.obtainMessage().sendToTarget()
            stopSelf()
        }
    }

    /**
     * Needs API 24 for MediaRecorder.resume(). The annotation adds no runtime check; only the N
     * and newer path in startRecording offers the pause action that leads here.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun resumeRecording() {
        mediaRecorder.resume()
        startTime = System.currentTimeMillis()

        // This reuses the application's shared Intent. Its PendingIntent is created before
        // createNotification reassigns the action to STOP, so the two actions get separate
        // PendingIntents. If the shared Intent is null, the recorder still resumes but no
        // notification or toast appears.
        AndroidApplication.instance?.recordServiceIntent?.let {
            it.action = ACTION_SCREEN_RECORDING_PAUSE
            val notifResume = createNotification(NotificationCompat.Action(android.R.drawable.ic_media_pause,
                getString(R.string.recording_action_pause),
                PendingIntent.getService(this, 0, it, 0)
            ))

            if (notifResume != null) {
                notifResume.setUsesChronometer(true)
                // Backdates the chronometer base. For example, 10000 ms recorded before the pause
                // gives when = now - 10000, so it shows 0:10 and keeps counting.
                notifResume.setWhen(System.currentTimeMillis() - elapsedTime)
            }
            // Uses the foreground notification's id, so the posted notification replaces it in
            // place.
            updateNotification(notifResume?.build(), SCREEN_RECORDER_NOTIFICATION_ID)

            Toast.makeText(
                this,
                R.string.screen_recording_resumed_toast,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun pauseRecording() {
        mediaRecorder.pause()
        // Adds the finished stretch to the total. Starting at 1000 and pausing at 6000 adds 5000.
        elapsedTime += System.currentTimeMillis() - startTime

        AndroidApplication.instance?.recordServiceIntent?.let {
            it.action = ACTION_SCREEN_RECORDING_RESUME
            val notifPause = createNotification(NotificationCompat.Action(android.R.drawable.ic_media_play,
                getString(R.string.recording_action_resume),
                PendingIntent.getService(this, 0, it, 0)
            ))

            if (notifPause != null) {
                notifPause.setUsesChronometer(true)
            }
            updateNotification(notifPause?.build(), SCREEN_RECORDER_NOTIFICATION_ID)

            Toast.makeText(
                this,
                R.string.screen_recording_paused_toast,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Posting with an id already shown replaces that notification.
     */
    private fun updateNotification(notification: Notification?, notifyId: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notifyId, notification)
    }

    /**
     * The order matters. prepare() in initRecorder must come before mediaRecorder.surface is
     * handed to the virtual display, and the display must exist before start() so frames have a
     * source.
     */
    private fun startRecording(it: Intent) {
        if (isRecording) {
            Toast.makeText(
                this,
                R.string.screenrecording_already_active_toast,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        initPreferencesValue()

        // The result Intent from the screen-capture consent flow; the cast throws if the extra is
        // missing.
        val screenRecordIntent = it.getParcelableExtra<Intent>(RECORDER_INTENT_DATA) as Intent
        val resultCode = it.getIntExtra(RECORDER_INTENT_RESULT, -1)
        mediaRecorder = MediaRecorder()

        initRecorder()
        mediaProjectionCallback = MediaProjectionCallback()
        mediaProjection = (getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
            .getMediaProjection(resultCode, screenRecordIntent)
        mediaProjection?.registerCallback(mediaProjectionCallback, null)
        virtualDisplay = createVirtualDisplay()

        // If start() throws, the error is logged and isRecording stays false, so another start is
        // permitted.
        try {
            mediaRecorder.start()
            isRecording = true
            Toast.makeText(
                this,
                R.string.screen_recording_started_toast,
                Toast.LENGTH_SHORT
            ).show()

        } catch (ex: Exception) {
            Log.d(LOG_TAG, "Mediarecorder reached Illegal state exception. Did you start the recording twice?")
            ex.printStackTrace()
            isRecording = false
        }
        // The pause action is offered only on API 24 and newer, where MediaRecorder supports pause
        // and resume; older versions get only the stop action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startTime = System.currentTimeMillis()

            AndroidApplication.instance?.recordServiceIntent?.let {
                it.action = ACTION_SCREEN_RECORDING_PAUSE
                val notifRecord = createNotification(NotificationCompat.Action(
                    android.R.drawable.ic_media_pause, getString(R.string.recording_action_pause),
                    PendingIntent.getService(this, 0, it, 0)
                ))

                startNotificationForGround(notifRecord?.build(), SCREEN_RECORDER_NOTIFICATION_ID)
            }
        } else
            startNotificationForGround(createNotification(null)?.build(), SCREEN_RECORDER_NOTIFICATION_ID)
    }

    /**
     * On API 26 and newer, the channel is created before startForeground so the notification has a
     * channel to post to. A null notification, when the shared Intent is missing, skips
     * startForeground entirely.
     */
    fun startNotificationForGround(notifBuilder: Notification?, notifyId: Int) {
        if (notifBuilder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.makeNotificationChannel(this, CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MAX)
            }
            startForeground(notifyId, notifBuilder)
        }
    }

    /**
     * Returns null when the application has no shared service Intent. Otherwise it builds an
     * ongoing, max-priority notification whose tap opens MainActivity, with Stop first and the
     * optional action after it.
     */
    fun createNotification(action: NotificationCompat.Action?): NotificationCompat.Builder? {
        val recordServiceIntent = AndroidApplication.instance?.recordServiceIntent ?: return null
        // Mutates the shared Intent. Callers create their own PendingIntent from it before calling
        // here.
        recordServiceIntent.action = ACTION_SCREEN_RECORDING_STOP
        val stopPendingIntent = PendingIntent.getService(this, 0, recordServiceIntent, 0)

        val startMainActivity = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), 0)

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.recording_notification_title))
            .setTicker(getString(R.string.recording_notification_title))
            .setSmallIcon(R.drawable.ic_notification)
            .setUsesChronometer(true)
            .setOngoing(true)
            .setContentIntent(startMainActivity)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(R.drawable.ic_notification_stop, getString(R.string.recording_action_stop), stopPendingIntent)

        if (action != null) {
            notificationBuilder.addAction(action)
        }
        return notificationBuilder
    }

    /**
     * Mirrors the screen into the recorder's surface at WIDTH x HEIGHT and DENSITY_DPI. It returns
     * null when there is no projection.
     */
    private fun createVirtualDisplay(): VirtualDisplay? {
        mediaProjection?.let {
            return  it.createVirtualDisplay(
                "MainActivity",
                WIDTH,
                HEIGHT,
                DENSITY_DPI,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.surface,
                null /* Callbacks */,
                null /* Handler */
            )
        } ?: return null
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then file, size and encoders,
     * then prepare. Audio source and encoder are set only when audio is enabled. Exceptions are
     * only printed, so a failed setup shows up later at surface creation or start().
     */
    private fun initRecorder() {
        try {
            if (mustRecordAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setOutputFile(SAVEPATH)
            mediaRecorder.setVideoSize(WIDTH, HEIGHT)
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            if (mustRecordAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }
            mediaRecorder.setVideoEncodingBitRate(BITRATE)
            mediaRecorder.setVideoFrameRate(FPS)
            val rotation = window.defaultDisplay.rotation
            val orientation = ORIENTATION[rotation + 90]
            mediaRecorder.setOrientationHint(orientation)
            mediaRecorder.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called once per start. It refreshes every companion setting and picks a new output path.
     */
    fun initPreferencesValue() {
        /*Retrive settings preferences*/
        prefs = SettingsManager(this)

        /*Read resolution from preferences*/
        val resPref = prefs.getString(getString(R.string.key_res), getResolution())
        setWidthHeight(resPref)

        /*Read FPS value from preferences*/
        FPS = prefs.getString(getString(R.string.key_fps), DEFAULT_FPS).toInt()

        /*Read bitrate from preferences*/
        BITRATE = prefs.getString(getString(R.string.key_bitrate), DEFAULT_BITRATE).toInt()

        /*Read audio source from preferences*/
        mustRecordAudio = prefs.getBoolean(getString(R.string.key_audiorec), false)

        /*Read path folder and create it if not exist*/
        val file = File(DIRECTORY_FOLDER_VIDEOS)
        // The folder is created only when external storage is mounted.
        val sDState = Environment.getExternalStorageState()
        if (sDState == Environment.MEDIA_MOUNTED) {
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        val fileName = getFileSaveName()
        // Result is the folder, a separator, then prefix + "_" + formatted time + the extension.
        SAVEPATH = DIRECTORY_FOLDER_VIDEOS + File.separator + fileName + DEFAULT_EXTENTION
    }

    /**
     * The saved filename setting is a SimpleDateFormat pattern applied to the current time, in the
     * default locale. An invalid pattern throws IllegalArgumentException.
     */
    private fun getFileSaveName(): String {
        val formatFileName = prefs.getString(getString(R.string.key_filename), DEFAULT_FILENAME_FORMATE)
        val addFileName = prefs.getString(getString(R.string.key_fileprefix), DEFAULT_PREFIX)
        val rightNow = Calendar.getInstance()
        val currentTime = rightNow.time
        val dateFormat = SimpleDateFormat(formatFileName, Locale.getDefault())
        return addFileName + "_" + dateFormat.format(currentTime)
    }

    /**
     * Splits on "x": "1280x720" gives WIDTH 1280 and HEIGHT 720. A null value keeps the previous
     * sizes, and a string without "x" throws on bits[1].
     */
    private fun setWidthHeight(res_string: String?) {
        if (res_string != null) {
            val bits = res_string.split("x")
            WIDTH = bits[0].toInt()
            HEIGHT = bits[1].toInt()
        }
    }

    /**
     * Besides returning the default display's size as "widthxheight" in its current orientation,
     * it sets window and DENSITY_DPI as side effects.
     */
    private fun getResolution(): String? {
        val outMetrics = DisplayMetrics()
        window = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window.defaultDisplay.getMetrics(outMetrics)
        DENSITY_DPI = outMetrics.densityDpi
        return outMetrics.widthPixels.toString() + "x" + outMetrics.heightPixels.toString()
    }
}
