/*
 * Lists the media saved in the app's Videos and Images folders and pushes each matching file to a
 * caller-supplied RxJava observer. Each getter creates its folder if it is missing and takes a
 * snapshot of the folder listing. It then emits the entries in reversed listing order, skipping
 * subdirectories and any name whose guessed MIME type does not match, and finally signals
 * completion. No scheduler is applied, so the whole emission runs on the calling thread before the
 * getter returns.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.repositories

import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_IMAGE
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.DIRECTORY_FOLDER_VIDEOS
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import java.io.File
import java.net.URLConnection
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FileRepository @Inject constructor() {

    fun getVideosFiles(observer: Observer<File>) {
        val direct = File(DIRECTORY_FOLDER_VIDEOS)

        if (!direct.exists()) {
            direct.mkdirs()
        }

        // listFiles runs when the getter is called, not on subscription. A null result, such as an
        // unreadable folder, gives an empty stream that still completes.
        val files = direct.listFiles()
        Observable
            .create(ObservableOnSubscribe<File> {
                if (files != null) {
                    // Reverses the array in place. The starting order is whatever the file system
                    // returns, so the result is not sorted by date or name.
                    files.reverse()
                    for (file in files) {
                        if (!file.isDirectory) {
                            if (isVideo(file.path)) {
                                it.onNext(file)
                            }
                        }
                    }
                }
                it.onComplete()
            }).
               subscribe(observer)
    }

    fun getImagesFiles(observer: Observer<File>) {
        val direct = File(DIRECTORY_FOLDER_IMAGE)

        if (!direct.exists()) {
            direct.mkdirs()
        }

        // Same flow as the video listing, with the image folder and the image check.
        val files = direct.listFiles()
        Observable
            .create(ObservableOnSubscribe<File> {
                if (files != null) {
                    files.reverse()
                    for (file in files) {
                        if (!file.isDirectory) {
                            if (isImage(file.path)) {
                                it.onNext(file)
                            }
                        }
                    }
                }
                it.onComplete()
            }).
                subscribe(observer)
    }

    fun isVideo(path: String): Boolean {
        // The type is guessed from the file name's extension only, not from the file's content. An
        // unknown extension gives null and so false; a name ending .png maps to an image type, so
        // it fails here and passes isImage.
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    fun isImage(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("image")
    }

}
