/*
 * Empty common ViewModel base with no shared state or behavior.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
}
