/*
 * Builds a HomeFragment and injects its view-model factory before handing it out, so callers of
 * get receive a fragment with that field set. newHomeFragment only constructs and does no
 * injection.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeFragment_Factory implements Factory<HomeFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public HomeFragment_Factory(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public HomeFragment get() {
    // The fragment must exist before the base injector can write into it. The provider is queried
    // on every get, so each fragment receives whatever that call returns.
    HomeFragment instance = newHomeFragment();
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static Factory<HomeFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new HomeFragment_Factory(viewModelFactoryProvider);
  }

  public static HomeFragment newHomeFragment() {
    return new HomeFragment();
  }
}
