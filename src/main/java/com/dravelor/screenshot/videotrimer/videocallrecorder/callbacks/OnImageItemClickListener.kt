/*
 * Callback for actions on one image: open, share and delete each receive the Image acted on.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks

import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Image

interface OnImageItemClickListener {

    fun onOpenImageItemClick(image: Image)

    fun onShareImageItemClick(image: Image)

    fun onDeleteImageItemClick(image: Image)
}
