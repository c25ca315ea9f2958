/*
 * Produces ImagesFragment objects. get constructs one through newImagesFragment, fills in its
 * view-model factory through the shared base injector, and then returns it.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImagesFragment_Factory implements Factory<ImagesFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ImagesFragment_Factory(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public ImagesFragment get() {
    ImagesFragment instance = newImagesFragment();
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static Factory<ImagesFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ImagesFragment_Factory(viewModelFactoryProvider);
  }

  /**
   * Constructs without any injection, so a caller using this directly must set the view-model
   * factory itself, for instance through ImagesFragment_MembersInjector.
   */
  public static ImagesFragment newImagesFragment() {
    return new ImagesFragment();
  }
}
