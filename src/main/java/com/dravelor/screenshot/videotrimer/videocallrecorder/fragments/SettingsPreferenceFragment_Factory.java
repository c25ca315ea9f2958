/*
 * Hands out new SettingsPreferenceFragment objects. With no dependencies and no state, one shared
 * factory instance serves every create call, while each get still constructs a fresh fragment.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments;

import dagger.internal.Factory;

public final class SettingsPreferenceFragment_Factory implements Factory<SettingsPreferenceFragment> {
  private static final SettingsPreferenceFragment_Factory INSTANCE = new SettingsPreferenceFragment_Factory();

  @Override
  public SettingsPreferenceFragment get() {
    return new SettingsPreferenceFragment();
  }

  public static Factory<SettingsPreferenceFragment> create() {
    return INSTANCE;
  }
}
