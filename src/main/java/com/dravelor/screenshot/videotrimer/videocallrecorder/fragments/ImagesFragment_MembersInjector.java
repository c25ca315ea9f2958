/*
 * Sets the view-model factory on an ImagesFragment that already exists. The constructor and create
 * only store the provider; nothing is read from it until injectMembers runs.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagesFragment_MembersInjector implements MembersInjector<ImagesFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ImagesFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ImagesFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ImagesFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ImagesFragment instance) {
    // Uses the same base injector step as ImagesFragment_Factory.get, so both routes leave the
    // fragment with the same field set. The provider is asked once per call.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
