/*
 * Passes file-listing requests straight to the injected FileRepository, which pushes each file to
 * the caller's Observer; nothing is kept here, so fileRepository must be injected before either
 * call.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseViewModel
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.FileRepository
import io.reactivex.Observer
import java.io.File
import javax.inject.Inject

class FilesViewModel : BaseViewModel() {

    @Inject
    lateinit var fileRepository: FileRepository

    fun getVideosFiles(observer: Observer<File>) {
        fileRepository.getVideosFiles(observer)
    }

    fun getImagesFile(observer: Observer<File>) {
        fileRepository.getImagesFiles(observer)
    }
}
