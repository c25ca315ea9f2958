/*
 * Supplies VideosFragment objects. get builds one with newVideosFragment, then writes its
 * view-model factory through the shared base injector before returning it.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideosFragment_Factory implements Factory<VideosFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public VideosFragment_Factory(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public VideosFragment get() {
    VideosFragment instance = newVideosFragment();
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static Factory<VideosFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new VideosFragment_Factory(viewModelFactoryProvider);
  }

  /**
   * Builds an uninjected fragment. Callers that use it directly get no view-model factory unless
   * they inject one, for example with VideosFragment_MembersInjector.
   */
  public static VideosFragment newVideosFragment() {
    return new VideosFragment();
  }
}
