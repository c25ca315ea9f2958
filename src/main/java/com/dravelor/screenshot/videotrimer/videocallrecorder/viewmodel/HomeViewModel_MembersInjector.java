/*
 * Fills the repository field of an existing HomeViewModel, either from a held provider or through
 * the static injectRepository, which DaggerAppComponent calls directly.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel;

import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.HomeRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeViewModel_MembersInjector implements MembersInjector<HomeViewModel> {
    private final Provider<HomeRepository> repositoryProvider;

    public HomeViewModel_MembersInjector(Provider<HomeRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<HomeViewModel> create(
            Provider<HomeRepository> repositoryProvider) {
        return new HomeViewModel_MembersInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(HomeViewModel instance) {
        injectRepository(instance, repositoryProvider.get());
    }

    /**
     * Writes the field directly, so it must not be private. Null is stored as given, and repeated
     * calls overwrite the previous repository.
     */
    public static void injectRepository(HomeViewModel instance, HomeRepository repository) {
        instance.repository = repository;
    }
}
