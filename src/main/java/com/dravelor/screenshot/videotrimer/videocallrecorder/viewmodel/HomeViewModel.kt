/*
 * Forwards print to an injected HomeRepository; files exposes a MutableLiveData only through the
 * read-only LiveData type, so observers cannot set it.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseViewModel
import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.HomeRepository
import java.io.File
import javax.inject.Inject

class HomeViewModel : BaseViewModel() {

    @Inject
    lateinit var repository: HomeRepository

    val files: LiveData<List<File>> = MutableLiveData()

    fun print() {
        repository.print()
    }
}
