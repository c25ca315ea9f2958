/*
 * Sets the two injected fields of an existing SettingsFragment. The view-model factory goes
 * through the shared base injector, and the SettingsPreferenceFragment goes through the static
 * setter in this class. SettingsFragment_Factory reuses that setter after constructing a fragment,
 * so a change to how the field is written affects both paths.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider;

  public SettingsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.settingsPreferenceFragmentProvider = settingsPreferenceFragmentProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider) {
    return new SettingsFragment_MembersInjector(viewModelFactoryProvider, settingsPreferenceFragmentProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // If the view-model factory provider throws, the preference fragment is never set. Each
    // provider is called once per injectMembers, so repeated injection replaces the field with a
    // new get result.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectSettingsPreferenceFragment(instance, settingsPreferenceFragmentProvider.get());
  }

  /**
   * Direct field assignment with no null check, so the field must be visible within this package.
   */
  public static void injectSettingsPreferenceFragment(SettingsFragment instance,
      SettingsPreferenceFragment settingsPreferenceFragment) {
    instance.settingsPreferenceFragment = settingsPreferenceFragment;
  }
}
