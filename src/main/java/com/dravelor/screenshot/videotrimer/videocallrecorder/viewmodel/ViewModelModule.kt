package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel

import dagger.Module

/**
 * Named by AppComponent; DaggerAppComponent wires the view models by hand, so it declares nothing.
 */
@Module
class ViewModelModule
