/*
 * Sets up the application-wide Dagger component that uses ViewModelModule for its bindings.
 * Callers build it through Builder, which needs the Application passed to application() before
 * build(). Each inject method then fills the @Inject members of one listed class from this graph.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.injector

import android.app.Application

import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.MainActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.HomeFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.ImagesFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.SettingsPreferenceFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.fragments.VideosFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.HomeViewModel
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.ViewModelModule

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(
    modules = [(ViewModelModule::class)]
)
interface AppComponent {

    @Component.Builder
    interface Builder {

        /**
         * Makes the Application instance itself available for injection anywhere in this
         * component.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    /**
     * Each overload accepts only its exact class, so a new fragment or activity needs its own
     * inject method added here.
     */
    fun inject(app: AndroidApplication)
    fun inject(mainActivity: MainActivity)
    fun inject(homeFragment: HomeFragment)
    fun inject(videosFragment: VideosFragment)
    fun inject(imagesFragment: ImagesFragment)
    fun inject(settingsFragment: SettingsFragment)
    fun inject(settingsPreferenceFragment: SettingsPreferenceFragment)
    fun inject(homeViewModel: HomeViewModel)
}
