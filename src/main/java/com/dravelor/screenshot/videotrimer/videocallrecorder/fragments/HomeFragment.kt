/*
 * Shows the home screen: once its view exists it sets the activity title, has the app component
 * inject it, and obtains a HomeViewModel scoped to this fragment from the injected factory. It
 * then calls print on that view model and subscribes to its files stream for as long as the view
 * lives.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getBaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getResourcesString
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.HomeViewModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HomeFragment @Inject constructor() : BaseFragment() {

    private lateinit var viewModel: HomeViewModel

    override fun getLayoutResource() = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBaseActivity().setTitle(getResourcesString(R.string.home_title))
        // viewModelFactory is read on the next line, so injection has to run first.
        appComponent.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel::class.java)
        viewModel.apply {
            print()
            // Observing with viewLifecycleOwner ends the subscription when the view is destroyed,
            // even if the fragment instance itself lives on.
            files.observe(viewLifecycleOwner, Observer {
            })
        }
    }
}
