/*
 * Creates SettingsFragment instances with both dependencies in place. get constructs one through
 * newSettingsFragment and has the shared base injector set the view-model factory. It then uses
 * the static setter in SettingsFragment_MembersInjector to attach a SettingsPreferenceFragment
 * from its provider. Each provider is queried once per get.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsFragment_Factory implements Factory<SettingsFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider;

  public SettingsFragment_Factory(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.settingsPreferenceFragmentProvider = settingsPreferenceFragmentProvider;
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment instance = newSettingsFragment();
    // The base field is written first and the fragment's own field second, matching
    // SettingsFragment_MembersInjector.injectMembers. Either route leaves the fragment in the same
    // state, and a throw from the first provider leaves the preference fragment unset.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    SettingsFragment_MembersInjector.injectSettingsPreferenceFragment(instance, settingsPreferenceFragmentProvider.get());
    return instance;
  }

  public static Factory<SettingsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider) {
    return new SettingsFragment_Factory(viewModelFactoryProvider, settingsPreferenceFragmentProvider);
  }

  /**
   * Constructs with neither field set.
   */
  public static SettingsFragment newSettingsFragment() {
    return new SettingsFragment();
  }
}
