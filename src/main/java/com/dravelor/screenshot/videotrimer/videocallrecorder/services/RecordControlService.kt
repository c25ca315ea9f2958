/*
 * Shows a floating on-screen control as two overlay windows: a draggable round head with an
 * expandable menu, and a hidden remove target near the bottom of the screen. The first start
 * command builds both windows, and every later start is ignored. The drag listener moves the head
 * as the finger moves. A long press reveals the remove target, and releasing over that target
 * stops the service. Any other release snaps the head to the nearer side edge with a damped
 * bounce. szWindow, the initial touch fields and the timer are shared by the touch, layout and
 * animation code, and all of them need handleStart to have run first.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.services

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MediaProjectionPermissionActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnScreenCaptureCallback
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.LOG_TAG
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager

import de.hdodenhof.circleimageview.CircleImageView
import kotlin.math.roundToInt

class RecordControlService : Service(), OnScreenCaptureCallback {
    private var intent: Intent? = null
    private lateinit var context: Context
    private lateinit var windowManager: WindowManager
    private lateinit var recordHeadView: RelativeLayout
    private lateinit var removeView: RelativeLayout
    private lateinit var removeImg: ImageView
    private lateinit var recordHeadImg: CircleImageView
    /**
     * Raw finger position and head window offset captured at ACTION_DOWN; a move sets the offset
     * to the initial margin plus the finger delta, e.g. down at rawX 300 with x 50, finger at 340
     * gives x 90.
     */
    var xInitCord: Int = 0
    var yInitCord: Int = 0
    var xInitMargin: Int = 0
    var yInitMargin: Int = 0
    /**
     * Display size in pixels, filled by handleStart and refreshed on configuration change; all
     * edge, centre and bottom bounds are computed from it.
     */
    val szWindow = Point()

    private lateinit var prefs: SharedPreferences

    private lateinit var collapseView: View
    private lateinit var expendView: View
    private lateinit var ivCapture: ImageView
    private lateinit var ivHome: ImageView
    private lateinit var ivRecordVideo: ImageView
    private lateinit var recordCloseImg: CircleImageView

    //for animation of dragging closer to edges with sticky effect
    private lateinit var timer: CountDownTimer
    private var isLeft = true
    /**
     * Pixels the resting head hangs past the screen edge: x ends at -20 on the left and at width
     * minus head width plus 20 on the right.
     */
    private var fixMargin = 20

    private lateinit var mediaProjectionManager: MediaProjectionManager
    private lateinit var settings: SettingsManager

    /**
     * Estimates the status bar as 25 dp rounded up rather than reading the real inset, e.g.
     * density 2.75 gives 68.75, so 69 px.
     */
    fun getStatusBarHeight(): Int {
        return Math.ceil(25f * applicationContext.resources.displayMetrics.density.toDouble()).toInt()
    }

    /**
     * Only context, settings and the projection manager are set here; windowManager and every view
     * are created later in handleStart.
     */
    override fun onCreate() {
        super.onCreate()
        context = this
        settings = SettingsManager(context)
        mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun handleStart() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        //add remove view
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on, and the older system
        // alert type before it.
        val LAYOUT_FLAG: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        // Inflated without a parent because the window manager, not a view group, supplies the
        // layout params.
        removeView = inflater.inflate(R.layout.remove, null) as RelativeLayout
        val paramRemove = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        paramRemove.gravity = Gravity.TOP or Gravity.LEFT
        // The remove target stays hidden until a long press makes it visible.
        removeView.visibility = View.GONE
        removeImg = removeView.findViewById(R.id.remove_img)
        windowManager.addView(removeView, paramRemove)

        //add record head
        recordHeadView = inflater.inflate(R.layout.layout_floating_controls, null) as RelativeLayout
        recordHeadImg = recordHeadView.findViewById(R.id.record_head_img)
        windowManager.defaultDisplay.getSize(szWindow)

        recordCloseImg = recordHeadView.findViewById(R.id.record_close_img)
        // The head and its close button take the size chosen in FloatingSizeDialog, converted from
        // dp as its preview converts it.
        val headSize = (settings.getInt(getString(R.string.key_floating_control_size), 25) * resources.displayMetrics.density).roundToInt()
        for (head in listOf(recordHeadImg, recordCloseImg)) {
            head.layoutParams.width = headSize
            head.layoutParams.height = headSize
        }
        collapseView = recordHeadView.findViewById(R.id.collapse_view)
        expendView = recordHeadView.findViewById(R.id.expanded_container)
        ivCapture = recordHeadView.findViewById(R.id.iv_capture_screen)
        ivHome = recordHeadView.findViewById(R.id.iv_home)
        ivRecordVideo = recordHeadView.findViewById(R.id.iv_record_video)

        // Starts the five second fade timer so an idle head dims soon after appearing.
        setIconAlpha()
        setupFloatingMenu()

        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)

        params.gravity = Gravity.TOP or Gravity.LEFT
        // The head starts tucked against the left edge by fixMargin, 100 px from the top.
        params.x = -fixMargin
        params.y = 100

        windowManager.addView(recordHeadView, params)
        // Only the head image gets the touch listener, so dragging and tapping work only on the
        // collapsed head.
        recordHeadImg.setOnTouchListener(dragListener)
    }

    //set button half transparent if not using
    internal fun setIconAlpha() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (expendView.visibility == View.GONE) {
                    recordHeadImg.alpha = 0.5f
                }
            }
        }, 5000)//5000 is the delayed time in milliseconds.
    }

    /**
     * Each menu icon opens an activity; NEW_TASK is needed because the start comes from a service,
     * not an activity, and CLEAR_TASK replaces whatever task was there.
     */
    private fun setupFloatingMenu() {

        ivCapture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@RecordControlService.context, MediaProjectionPermissionActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        ivRecordVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@RecordControlService, MainActivity::class.java)
                // The app shortcut action is what separates the record button's launch of
                // MainActivity from the plain home button.
                intent.action = getString(R.string.app_shortcut_action)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        ivHome.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@RecordControlService, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        windowManager.getDefaultDisplay().getSize(szWindow)
        var paramsR = recordHeadView.getLayoutParams() as WindowManager.LayoutParams
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(LOG_TAG, "RecordControlService.onConfigurationChanged -> landscap")
            if (paramsR.y + (recordHeadView.getHeight() + getStatusBarHeight()) > szWindow.y) {
                paramsR.y = szWindow.y - (recordHeadView.getHeight() + getStatusBarHeight())
                windowManager.updateViewLayout(recordHeadView, paramsR)
            }
            if (paramsR.x == 0 || paramsR.x >= szWindow.x)
                return
            resetPosition(szWindow.x)

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(LOG_TAG, "RecordControlService.onConfigurationChanged -> portrait")
            // In portrait only a head left past the new right edge is re-snapped.
            if (paramsR.x > szWindow.x) {
                resetPosition(szWindow.x)
            }
        }
    }

    /**
     * Picks the side by comparing x with half the width, e.g. with width 1080, x 540 goes left and
     * 541 goes right; drag release passes the finger's raw x.
     */
    internal fun resetPosition(x_cord_now: Int) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true
            moveToLeft(x_cord_now)
        } else {
            isLeft = false
            moveToRight(x_cord_now)
        }

    }

    /**
     * Amplitude is the distance from x to the right edge, e.g. width 1080 and x 300 give 780, so
     * the first tick puts the head at -780 and it swings back toward 0.
     */
    private fun moveToLeft(x_cord_now: Int) {
        val x = szWindow.x - x_cord_now

        // CountDownTimer passes milliseconds remaining, so with a 500 ms span and 5 ms ticks step
        // runs from about 0 to 100.
        timer = object : CountDownTimer(500, 5) {
            //mParams is LayoutParams for ‘chat head’
            var mParams = recordHeadView.getLayoutParams() as WindowManager.LayoutParams

            override fun onTick(t: Long) {
                val step = (500 - t) / 5
                mParams.x = 0 - bounceValue(step, x.toLong()).toInt()
                windowManager.updateViewLayout(recordHeadView, mParams)
            }

            override fun onFinish() {
                // The last frame lands exactly on the resting spot, hiding any leftover
                // oscillation.
                mParams.x = -fixMargin
                windowManager.updateViewLayout(recordHeadView, mParams)
            }
        }
        timer.start()
    }


    /**
     * Here the amplitude is the release x itself, and each frame is the right resting edge (width
     * minus head width) offset by the decaying bounce.
     */
    private fun moveToRight(xCordNow: Int) {
        timer = object : CountDownTimer(500, 5) {
            //mParams is LayoutParams for ‘chat head’
            var mParams = recordHeadView.getLayoutParams() as WindowManager.LayoutParams

            override fun onTick(t: Long) {
                val step = (500 - t) / 5
                mParams.x = szWindow.x + bounceValue(step, xCordNow.toLong()).toInt() - recordHeadView.width
                windowManager.updateViewLayout(recordHeadView, mParams)
            }

            override fun onFinish() {
                mParams.x = szWindow.x - recordHeadView.width + fixMargin
                windowManager.updateViewLayout(recordHeadView, mParams)
            }
        }
        timer.start()
    }

    //bouncing animation
    private fun bounceValue(step: Long, scale: Long): Double {
        return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step)
    }

    /**
     * Touch state lives in the listener object so it persists between the down, move and up events
     * of one gesture.
     */
    private val dragListener = object : View.OnTouchListener {
        var time_start: Long = 0
        var time_end: Long = 0
        var isLongclick = false
        var inBounded = false
        var remove_img_width = 0
        var remove_img_height = 0

        var handler_longClick = Handler()
        // Fires 600 ms after a down unless the up cancels it first; it turns drags into remove
        // mode and shows the target.
        var runnable_longClick: Runnable = object : Runnable {
            override fun run() {
                Log.d(LOG_TAG, "Into runnable_longClick")

                isLongclick = true
                removeView.visibility = View.VISIBLE
                recordHeadLongClick()
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val paramsD = recordHeadView.getLayoutParams() as WindowManager.LayoutParams

            val x_cord = event.rawX.toInt()
            val y_cord = event.rawY.toInt()
            val x_cord_Destination: Int
            var y_cord_Destination: Int

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    time_start = System.currentTimeMillis()
                    handler_longClick.postDelayed(runnable_longClick, 600)

                    // The remove image's base size is read before any enlargement, so later
                    // restores return to this value.
                    remove_img_width = removeImg.layoutParams.width
                    remove_img_height = removeImg.layoutParams.height

                    xInitCord = x_cord
                    yInitCord = y_cord

                    xInitMargin = paramsD.x
                    yInitMargin = paramsD.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // Any movement restores full opacity; ACTION_UP schedules the next fade.
                    recordHeadImg.setAlpha(1f)
                    val x_diff_move = x_cord - xInitCord
                    val y_diff_move = y_cord - yInitCord

                    x_cord_Destination = xInitMargin + x_diff_move
                    y_cord_Destination = yInitMargin + y_diff_move

                    if (isLongclick) {
                        // Target zone in raw finger coordinates. Width 1080 and a 100 px image
                        // give x from 390 to 690. Height 1920 and a 100 px image give y from 1770
                        // down.
                        val x_bound_left = szWindow.x / 2 - (remove_img_width * 1.5).toInt()
                        val x_bound_right = szWindow.x / 2 + (remove_img_width * 1.5).toInt()
                        val y_bound_top = szWindow.y - (remove_img_height * 1.5).toInt()

                        if (x_bound_left <= x_cord && x_cord <= x_bound_right && y_cord >= y_bound_top) {
                            inBounded = true

                            val x_cord_remove = ((szWindow.x - remove_img_width * 1.5) / 2).toInt()
                            val y_cord_remove = (szWindow.y - (remove_img_height * 1.5 + getStatusBarHeight())).toInt()

                            // Enlarging happens once per entry, since after the first time the
                            // height no longer equals the base height.
                            if (removeImg.layoutParams.height == remove_img_height) {
                                removeImg.layoutParams.height = (remove_img_height * 1.5).toInt()
                                removeImg.layoutParams.width = (remove_img_width * 1.5).toInt()

                                val paramsR = removeView.layoutParams as WindowManager.LayoutParams

                                paramsR.x = x_cord_remove
                                paramsR.y = y_cord_remove

                                windowManager.updateViewLayout(removeView, paramsR)
                            }

                            // Centres the head over the target using half the size difference,
                            // whichever view is larger.
                            paramsD.x = x_cord_remove + Math.abs(removeView.width - recordHeadView.width) / 2
                            paramsD.y = y_cord_remove + Math.abs(removeView.height - recordHeadView.height) / 2

                            windowManager.updateViewLayout(recordHeadView, paramsD)
                            // The head stays on the remove target, not under the finger.
                            return true
                        } else {
                            // Leaving the zone shrinks the target back and re-centres it at the
                            // bottom, then the head follows the finger again.
                            inBounded = false
                            removeImg.layoutParams.height = remove_img_height
                            removeImg.layoutParams.width = remove_img_width

                            val paramsR = removeView.layoutParams as WindowManager.LayoutParams

                            val x_cord_remove = (szWindow.x - removeView.width) / 2
                            val y_cord_remove = szWindow.y - (removeView.height + getStatusBarHeight())

                            paramsR.x = x_cord_remove
                            paramsR.y = y_cord_remove

                            windowManager.updateViewLayout(removeView, paramsR)
                        }
                    }

                    // Ordinary drag path, reached whenever the finger is outside the remove zone.
                    paramsD.x = x_cord_Destination
                    paramsD.y = y_cord_Destination

                    windowManager.updateViewLayout(recordHeadView, paramsD)
                }

                MotionEvent.ACTION_UP -> {
                    // Clears remove mode and cancels a pending long press, so a short touch never
                    // shows the target.
                    isLongclick = false
                    setIconAlpha()
                    removeView.visibility = View.GONE
                    removeImg.layoutParams.height = remove_img_height
                    removeImg.layoutParams.width = remove_img_width
                    handler_longClick.removeCallbacks(runnable_longClick)

                    // Releasing inside the zone stops the service, whose onDestroy removes both
                    // windows.
                    if (inBounded) {
                        stopService(Intent(this@RecordControlService, RecordControlService::class.java))
                        inBounded = false
                    }

                    val x_diff = x_cord - xInitCord
                    val y_diff = y_cord - yInitCord

                    // A tap is a release within 5 px on both axes and under 300 ms after the down;
                    // only then does the menu toggle.
                    if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5) {
                        time_end = System.currentTimeMillis()
                        if (time_end - time_start < 300) {
                            recordHeadClick()
                        }
                    }

                    // The y is clamped between 0 and the bottom less head and status bar heights.
                    // The layout params object holding it is applied when the snap animation next
                    // updates the layout.
                    y_cord_Destination = yInitMargin + y_diff
                    var barHeight = getStatusBarHeight()
                    if (y_cord_Destination < 0) {
                        y_cord_Destination = 0
                    } else if (y_cord_Destination + (recordHeadView.height + barHeight) > szWindow.y) {
                        y_cord_Destination = szWindow.y - (recordHeadView.height + barHeight)
                    }
                    paramsD.y = y_cord_Destination

                    inBounded = false
                    resetPosition(x_cord)
                }

                else -> Log.d(LOG_TAG, "recordHeadView.setOnTouchListener  -> event.getAction() : default")
            }
            // Every event is consumed, so taps come only from the manual test above, not from the
            // view's own click handling.
            return true
        }
    }

    //handler for clicking imageview
    internal fun recordHeadClick() {
        recordHeadImg.setAlpha(1f)
        setIconAlpha()

        recordCloseImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                recordHeadImg.setVisibility(View.VISIBLE)
                recordCloseImg.setVisibility(View.GONE)
                expendView.setVisibility(View.GONE)
            }
        })

        var bExpend = false
        if (expendView.visibility != View.VISIBLE) {
            expendView.visibility = View.VISIBLE
        } else {
            bExpend = true
        }

        if (bExpend) {
            expendView.visibility = View.GONE
        } else {
            recordHeadImg.setVisibility(View.GONE)
            recordCloseImg.setVisibility(View.VISIBLE)
        }
    }

    //handler for long clicking
    internal fun recordHeadLongClick() {
        Log.d(LOG_TAG, "Into RecordControlService.recordHeadLongClick() ")
        val paramsR = removeView.layoutParams as WindowManager.LayoutParams

        val x_cord_remove = (szWindow.x - removeView.width) / 2
        val y_cord_remove = szWindow.y - (removeView.height + getStatusBarHeight())

        paramsR.x = x_cord_remove
        paramsR.y = y_cord_remove

        windowManager.updateViewLayout(removeView, paramsR)


    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(LOG_TAG, "RecordControlService.onStartCommand() -> startId=$startId")
        this.intent = intent

        // A first start builds the overlay and returns the base class's default; later starts add
        // nothing and return START_NOT_STICKY, so the views exist once.
        if (startId == 1) {
            handleStart()
            return super.onStartCommand(intent, flags, startId)
        }

        return Service.START_NOT_STICKY

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both overlay windows must be removed explicitly, since windows added through the window
        // manager are not tied to the service.
        windowManager.removeView(recordHeadView)
        windowManager.removeView(removeView)
        // Only a drag release creates the timer.
        if (::timer.isInitialized) timer.cancel()
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onScreenCapturePermissionResult(resultCode: Int, data: Intent?) {
    }



}
