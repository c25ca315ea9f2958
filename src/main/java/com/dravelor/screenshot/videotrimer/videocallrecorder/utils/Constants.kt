/*
 * Top-level values shared across the app: ad identifiers, media folder paths, recording defaults,
 * intent and bundle keys, request codes, permission sets and service action strings. The const
 * values are inlined into callers at compile time. The plain vals, such as the folder paths, are
 * computed once, when this file's class is first loaded.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.Manifest
import android.os.Environment
import java.io.File

/**
 * Constants file contains application constants shared across multiple relations.
 */

// General purpose constants
private const val testBannerID: String = "ca-app-pub-3940256099942544/6300978111"
private const val testInterstitialAdID: String = "ca-app-pub-3940256099942544/1033173712"
val BANNER_ID = "YOUR_BANNER_AD_UNIT_ID"
const val APPDIR = "advancescreenrecorder"
val ADMOB_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
/**
 * Any code can read this, but only code in this file can reassign it.
 */
var APPLICATION_ID = "YOUR_ADMOB_APP_ID"
    private set
const val LOG_TAG = "DEBUG_TAG"
const val CHANNEL_ID = "CHANNEL_1"

// Constants References for files
val DIRECTORY_FOLDER = (Environment.getExternalStorageDirectory().toString()
        + File.separator + APPDIR)
/**
 * The folder names are joined under APPDIR at the external storage root, giving
 * root/advancescreenrecorder/Images and root/advancescreenrecorder/Videos. FileRepository lists
 * these two folders.
 */
const val IMAGE_DIR = "Images"
const val VIDEO_DIR = "Videos"
/**
 * The path is resolved once from the storage root at load time. A later change of that root is not
 * picked up.
 */
val DIRECTORY_FOLDER_IMAGE = (Environment.getExternalStorageDirectory().toString()
        + File.separator + APPDIR
        + File.separator + IMAGE_DIR)
val DIRECTORY_FOLDER_VIDEOS = (Environment.getExternalStorageDirectory().toString()
        + File.separator + APPDIR
        + File.separator + VIDEO_DIR)
/**
 * The extensions include the leading dot, so they can be appended straight to a base name.
 */
const val DEFAULT_EXTENTION = ".mp4"
const val DEFAULT_IMAGE_EXTENTION = ".png"
const val DEFAULT_PREFIX = "recording"

/**
 * These two IDs are different, so posting one notification does not replace the other. Android
 * replaces a notification that reuses an ID.
 */
const val SCREEN_RECORDER_NOTIFICATION_ID = 5001
const val SCREEN_RECORDER_SHARE_NOTIFICATION_ID = 5002

/**
 * The resolution is written as "widthxheight", and the bitrate and frame rate are also strings, so
 * any numeric use must parse them.
 */
const val DEFAULT_RESOLUTION = "1440x2560"
/**
 * Date pattern letters; HH is the 24-hour hour field, so morning and afternoon names differ.
 */
const val DEFAULT_FILENAME_FORMATE = "yyyyMMdd_HHmmss"
const val DEFAULT_BITRATE = "7130317"
const val DEFAULT_FPS = "30"

// Bundle and request code constants
const val RECORDER_INTENT_DATA = "recorder_intent_data"
const val RECORDER_INTENT_RESULT = "recorder_intent_result"
const val ALERT_EXTR_STORAGE_CB_KEY = "ext_dir_warn_donot_show_again"
const val EXTRA_MEDIA_TYPE = "extra_media_type"

// Request Code Constants
const val STORAGE_RECORD_REQUEST_CODE = 105
/**
 * The request codes 100 to 105 are each used once across this file. Keep any new code distinct so
 * that results can be told apart.
 */
const val STORAGE_REQUEST_CODE = 100
const val RECORD_AUDIO_REQUEST_CODE = 101
const val DIRECTORY_CHOOSER_REQUEST_CODE = 103

// Permission constants
val STORAGE_PERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
val RECORD_AUDIO_PERMISSION = arrayOf(Manifest.permission.RECORD_AUDIO)

const val EXTRA_CAPTURE_IMAGE_REQUEST = "extra_capture_image_request"

const val EXTRA_VIDEO_EDIT_URI = "extra_video_edit_uri"
/**
 * The request and result codes for video editing sit apart from the 100-range codes.
 */
const val VIDEO_EDIT_REQUEST_CODE = 1004
const val VIDEO_EDIT_RESULT_CODE = 1005

const val EXTRA_RECORD_VIDEO_FLOATING = "extra_record_video_floating"

/**
 * The action strings carry the full services package path, which keeps them from clashing with
 * other apps' actions.
 */
const val ACTION_SCREEN_RECORDING_START = "com.dravelor.screenshot.videotrimer.videocallrecorder.services.action.startrecording"
const val ACTION_SCREEN_RECORDING_STOP = "com.dravelor.screenshot.videotrimer.videocallrecorder.services.action.stoprecording"
const val ACTION_SCREEN_RECORDING_PAUSE = "com.dravelor.screenshot.videotrimer.videocallrecorder.services.action.pauserecording"
const val ACTION_SCREEN_RECORDING_RESUME = "com.dravelor.screenshot.videotrimer.videocallrecorder.services.action.resumerecording"

const val SCREEN_RECORD_REQUEST_CODE = 104
const val WINDOW_OVERLAY_REQUEST_CODE = 102
