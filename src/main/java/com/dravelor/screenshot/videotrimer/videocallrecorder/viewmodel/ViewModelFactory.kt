/*
 * Lets ViewModelProvider obtain injected view models by looking up the requested class in the
 * creators map and asking its Provider.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Builds each view model from the provider the component maps to its class.
 */
@Singleton
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The lookup needs the exact class as a key, so a subclass of a mapped view model still
        // throws.
        val creator = creators[modelClass] ?: throw IllegalArgumentException("Unknown view model $modelClass")
        // Erasure hides the cast; it holds while each key maps to a provider of that same class.
        @Suppress("UNCHECKED_CAST")
        return creator.get() as T
    }
}
