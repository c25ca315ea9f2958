/*
 * Sets the field directly from Java, so BaseFragment's viewModelFactory must stay visible to this
 * package rather than private.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base;

import androidx.lifecycle.ViewModelProvider;

/**
 * Writes the view model factory of any BaseFragment; the fragment factories and injectors share
 * it.
 */
public final class BaseFragment_MembersInjector {

  public static void injectViewModelFactory(BaseFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
