/*
 * Builds FilesViewModel objects. Each get constructs a fresh view model with the no-argument
 * constructor, then sets its fileRepository field from the provider given to create.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel;

import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.FileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilesViewModel_Factory implements Factory<FilesViewModel> {
    private final Provider<FileRepository> fileRepositoryProvider;

    public FilesViewModel_Factory(Provider<FileRepository> fileRepositoryProvider) {
        this.fileRepositoryProvider = fileRepositoryProvider;
    }

    /**
     * Construction runs before injection, so fileRepository is still unset inside the
     * FilesViewModel constructor. The repository is fetched on each call and is one shared object
     * only if the provider memoizes.
     */
    @Override
    public FilesViewModel get() {
        FilesViewModel instance = newFilesViewModel();
        FilesViewModel_MembersInjector.injectFileRepository(instance, fileRepositoryProvider.get());
        return instance;
    }

    public static Factory<FilesViewModel> create(Provider<FileRepository> fileRepositoryProvider) {
        return new FilesViewModel_Factory(fileRepositoryProvider);
    }

    public static FilesViewModel newFilesViewModel() {
        return new FilesViewModel();
    }
}
