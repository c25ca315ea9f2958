/*
 * Captures screen frames for the permission activity through an ImageReader whose surface is
 * handed out by getSurface. The size comes from the display, halved until it fits about one
 * megapixel. Each new frame is copied into a reusable bitmap wide enough to hold the row padding,
 * cropped to the real size, encoded as PNG and passed to svc.updateImage. Callbacks run on
 * svc.handler, and close releases the reader.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.media.ImageReader
import android.view.Surface
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MediaProjectionPermissionActivity
import java.io.ByteArrayOutputStream

class ImageTransmogrifier(private val svc: MediaProjectionPermissionActivity) :
  ImageReader.OnImageAvailableListener {
  internal val width: Int
  internal val height: Int
  private val imageReader: ImageReader
  private var latestBitmap: Bitmap? = null
  init {
    var width: Int
    var height: Int
    val mgr = svc.windowManager
    val disp = mgr.defaultDisplay
    val size = Point()
    disp.getSize(size)
    width = size.x
    height = size.y
    // Halve both dimensions until the capture fits in about one megapixel
    while (width * height > 2 shl 19) {
      width = width shr 1
      height = height shr 1
    }
    this.width = width
    this.height = height
    // The reader can hold at most two frames at once, so each acquired image must be closed before
    // more frames can arrive.
    imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
    imageReader.setOnImageAvailableListener(this, svc.handler)
  }
  internal fun getSurface(): Surface {
    return (imageReader.surface)
  }
  override fun onImageAvailable(reader: ImageReader) {
    // This takes the newest frame and drops any older ones still queued.
    val image = imageReader.acquireLatestImage()
    if (image != null) {
      val planes = image.planes
      val buffer = planes[0].buffer
      val pixelStride = planes[0].pixelStride
      val rowStride = planes[0].rowStride
      // For example, a width of 540, a pixel stride of 4 and a row stride of 2176 give a padding
      // of 16 bytes. The bitmap is then 544 pixels wide.
      val rowPadding = rowStride - pixelStride * width
      latestBitmap?.let { oldBitmap ->
        val targetWidth = width + (rowPadding / pixelStride)
        // The bitmap is reused across frames and replaced only when the padded size changes.
        if (oldBitmap.width != targetWidth || oldBitmap.height != height) {
          oldBitmap.recycle()
          latestBitmap = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888)
        }
      } ?: run {
        latestBitmap = Bitmap.createBitmap(
          width + (rowPadding / pixelStride),
          height,
          Bitmap.Config.ARGB_8888
        )
      }
      latestBitmap!!.copyPixelsFromBuffer(buffer)
      image.close()
      val stream = ByteArrayOutputStream()
      // Cropping back to width drops the padding columns before the PNG encode.
      val bmpCropped = Bitmap.createBitmap(latestBitmap!!, 0, 0, width, height)
      bmpCropped.compress(Bitmap.CompressFormat.PNG, 100, stream)
      val imageBytes: ByteArray = stream.toByteArray()
      svc.updateImage(imageBytes)
    }
  }
  internal fun close() {
    imageReader.close()
  }
}
