/*
 * Shows the settings screen by setting the activity title and placing the injected
 * SettingsPreferenceFragment as a child inside the fm_setting container.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments

import android.os.Bundle
import android.view.View
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getBaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getResourcesString
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsFragment @Inject constructor() : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_settings
    }

    /**
     * Supplied by injection, so the same instance is added each time the view is created, not a
     * freshly built one.
     */
    @Inject
    lateinit var settingsPreferenceFragment: SettingsPreferenceFragment
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBaseActivity().setTitle(getResourcesString(R.string.settings_title))
        // commit schedules the transaction, so the child fragment is attached only after the
        // transaction runs, not by the time this call returns.
        childFragmentManager.beginTransaction().add(R.id.fm_setting, settingsPreferenceFragment, "tag").commit()
    }
}
