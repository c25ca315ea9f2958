/*
 * Fills the fileRepository field of an existing FilesViewModel. It does so either from a held
 * provider through injectMembers, or directly through the static injectFileRepository with a
 * repository already in hand.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel;

import com.dravelor.screenshot.videotrimer.videocallrecorder.repositories.FileRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilesViewModel_MembersInjector implements MembersInjector<FilesViewModel> {
    private final Provider<FileRepository> fileRepositoryProvider;

    public FilesViewModel_MembersInjector(Provider<FileRepository> fileRepositoryProvider) {
        this.fileRepositoryProvider = fileRepositoryProvider;
    }

    public static MembersInjector<FilesViewModel> create(
            Provider<FileRepository> fileRepositoryProvider) {
        return new FilesViewModel_MembersInjector(fileRepositoryProvider);
    }

    @Override
    public void injectMembers(FilesViewModel instance) {
        injectFileRepository(instance, fileRepositoryProvider.get());
    }

    /**
     * Assigns the field directly, so the field must not be private. A null repository is stored as
     * given, and a second call replaces the earlier value.
     */
    public static void injectFileRepository(FilesViewModel instance,
                                            FileRepository fileRepository) {
        instance.fileRepository = fileRepository;
    }
}
