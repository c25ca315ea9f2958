/*
 * Completes an already constructed VideosFragment by setting its view-model factory. create and
 * the constructor only store the provider for later use.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideosFragment_MembersInjector implements MembersInjector<VideosFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public VideosFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<VideosFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new VideosFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VideosFragment instance) {
    // Makes one provider get per call, and the value is written by the same base injector step
    // that VideosFragment_Factory.get performs after construction.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
