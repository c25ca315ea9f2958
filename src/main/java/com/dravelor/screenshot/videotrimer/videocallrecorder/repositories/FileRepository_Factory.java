/*
 * Supplies FileRepository objects: create always returns one shared factory, and each get
 * constructs a new FileRepository, so reuse depends on the caller's wrapping.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.repositories;

import dagger.internal.Factory;

public final class FileRepository_Factory implements Factory<FileRepository> {
    private static final FileRepository_Factory INSTANCE = new FileRepository_Factory();

    @Override
    public FileRepository get() {
        return new FileRepository();
    }

    public static Factory<FileRepository> create() {
        return INSTANCE;
    }
}
