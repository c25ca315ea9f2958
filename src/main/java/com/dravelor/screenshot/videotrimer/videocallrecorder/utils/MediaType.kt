package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

/**
 * One value per media folder: DIRECTORY_FOLDER_IMAGE and DIRECTORY_FOLDER_VIDEOS.
 */
enum class MediaType {
    IMAGES,
    VIDEOS
}
