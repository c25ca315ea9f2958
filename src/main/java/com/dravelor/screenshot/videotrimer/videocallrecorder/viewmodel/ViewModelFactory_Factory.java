/*
 * Defers reading the creators map until get(), then wraps it in a ViewModelFactory.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

/**
 * Builds a new ViewModelFactory over the map the provider returns on every get().
 */
public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
    /**
     * Kept as a Provider so the map is read when get() runs, not when this factory is built.
     */
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

    public ViewModelFactory_Factory(
            Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory(creatorsProvider.get());
    }

    /**
     * Static entry point that does nothing beyond calling the constructor.
     */
    public static Factory<ViewModelFactory> create(
            Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        return new ViewModelFactory_Factory(creatorsProvider);
    }
}
