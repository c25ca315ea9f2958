/*
 * Builds HomeViewModel objects. Each get constructs a fresh view model, then sets its repository
 * field from the provider given to create.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel;

import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.HomeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
    private final Provider<HomeRepository> repositoryProvider;

    public HomeViewModel_Factory(Provider<HomeRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * The field is set after the constructor returns, so the constructor cannot use the
     * repository. Each call fetches from the provider, which DaggerAppComponent memoizes.
     */
    @Override
    public HomeViewModel get() {
        HomeViewModel instance = newHomeViewModel();
        HomeViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    public static Factory<HomeViewModel> create(Provider<HomeRepository> repositoryProvider) {
        return new HomeViewModel_Factory(repositoryProvider);
    }

    public static HomeViewModel newHomeViewModel() {
        return new HomeViewModel();
    }
}
