/*
 * Fills the five fragment fields of a MainActivity from providers supplied through the constructor
 * or create. injectMembers calls each provider once and passes the result to a matching static
 * setter, which writes straight into the activity's field. The static setters can also be called
 * alone to set one field without a provider. Fields are written in a fixed order: home, images,
 * settings, settings preference, videos.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.activities;

import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.HomeFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.ImagesFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment;
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.VideosFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is kept for the injector's lifetime and queried again on every injectMembers
   * call, so injecting two activities makes two get calls per provider.
   */
  private final Provider<HomeFragment> homeFragmentProvider;

  private final Provider<ImagesFragment> imagesFragmentProvider;

  private final Provider<SettingsFragment> settingsFragmentProvider;

  private final Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider;

  private final Provider<VideosFragment> videosFragmentProvider;

  public MainActivity_MembersInjector(Provider<HomeFragment> homeFragmentProvider,
      Provider<ImagesFragment> imagesFragmentProvider,
      Provider<SettingsFragment> settingsFragmentProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider,
      Provider<VideosFragment> videosFragmentProvider) {
    this.homeFragmentProvider = homeFragmentProvider;
    this.imagesFragmentProvider = imagesFragmentProvider;
    this.settingsFragmentProvider = settingsFragmentProvider;
    this.settingsPreferenceFragmentProvider = settingsPreferenceFragmentProvider;
    this.videosFragmentProvider = videosFragmentProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<HomeFragment> homeFragmentProvider,
      Provider<ImagesFragment> imagesFragmentProvider,
      Provider<SettingsFragment> settingsFragmentProvider,
      Provider<SettingsPreferenceFragment> settingsPreferenceFragmentProvider,
      Provider<VideosFragment> videosFragmentProvider) {
    return new MainActivity_MembersInjector(homeFragmentProvider, imagesFragmentProvider, settingsFragmentProvider, settingsPreferenceFragmentProvider, videosFragmentProvider);
  }

  /**
   * If a provider's get throws, fields earlier in the order are already set and later ones keep
   * their old values. Nothing checks for null, so a null from a provider is stored as is.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectHomeFragment(instance, homeFragmentProvider.get());
    injectImagesFragment(instance, imagesFragmentProvider.get());
    injectSettingsFragment(instance, settingsFragmentProvider.get());
    // The activity takes its SettingsPreferenceFragment from its own provider call, separate from
    // the one SettingsFragment receives, so whether both hold the same object depends on how those
    // providers are bound.
    injectSettingsPreferenceFragment(instance, settingsPreferenceFragmentProvider.get());
    injectVideosFragment(instance, videosFragmentProvider.get());
  }

  /**
   * Plain field writes, so the activity's fields must be visible to this package.
   */
  public static void injectHomeFragment(MainActivity instance, HomeFragment homeFragment) {
    instance.homeFragment = homeFragment;
  }

  public static void injectImagesFragment(MainActivity instance, ImagesFragment imagesFragment) {
    instance.imagesFragment = imagesFragment;
  }

  public static void injectSettingsFragment(MainActivity instance,
      SettingsFragment settingsFragment) {
    instance.settingsFragment = settingsFragment;
  }

  public static void injectSettingsPreferenceFragment(MainActivity instance,
      SettingsPreferenceFragment settingsPreferenceFragment) {
    instance.settingsPreferenceFragment = settingsPreferenceFragment;
  }

  public static void injectVideosFragment(MainActivity instance, VideosFragment videosFragment) {
    instance.videosFragment = videosFragment;
  }
}
