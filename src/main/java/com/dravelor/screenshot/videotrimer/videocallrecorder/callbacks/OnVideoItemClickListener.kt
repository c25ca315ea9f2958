/*
 * Callback for actions on one video: play, edit, share and delete each receive the Video item
 * acted upon.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks

import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Video

interface OnVideoItemClickListener {

    fun onPlayVideoItemClick(video: Video)

    fun onEditVideoItemClick(video: Video)

    fun onShareVideoItemClick(video: Video)

    fun onDeleteVideoItemClick(video: Video)
}
