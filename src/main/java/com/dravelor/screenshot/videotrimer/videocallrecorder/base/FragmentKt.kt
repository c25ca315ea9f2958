/*
 * Extension helpers for committing fragment transactions, getting ViewModels from a factory, and
 * reaching the host BaseActivity and its views from a BaseFragment.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.dravelor.screenshot.videotrimer.videocallrecorder.R

/**
 * The lambda must return the transaction, so add or replace can be its last expression; the result
 * is commit's id.
 */
fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) = beginTransaction().func().commit()

inline fun <reified T : ViewModel> Fragment.viewModel(factory: ViewModelProvider.Factory, body: T.() -> Unit): T {
    // The provider keeps instances in the fragment's store, so repeated calls return the same
    // instance and body runs on it again.
    val viewModel = ViewModelProviders.of(this, factory)[T::class.java]
    body(viewModel)
    return viewModel
}

fun BaseFragment.close() = fragmentManager?.popBackStack()
fun BaseFragment.getViewContainer(): View = (activity as BaseActivity).findViewById<FrameLayout>(R.id.fragmentContainer)

/**
 * Throws when the fragment is not attached to an activity.
 */
fun BaseFragment.getAppContext() = activity?.applicationContext ?: throw NullPointerException()
fun BaseFragment.getBaseActivity() = activity as BaseActivity

fun BaseFragment.getResourcesString(@StringRes resId: Int) = resources.getString(resId)
