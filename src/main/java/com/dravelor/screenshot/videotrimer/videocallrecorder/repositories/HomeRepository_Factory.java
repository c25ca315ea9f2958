/*
 * Supplies HomeRepository objects: create always returns one shared factory, and each get
 * constructs a new HomeRepository, so reuse depends on the caller's wrapping.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.repositories;

import dagger.internal.Factory;

public final class HomeRepository_Factory implements Factory<HomeRepository> {
    private static final HomeRepository_Factory INSTANCE = new HomeRepository_Factory();

    @Override
    public HomeRepository get() {
        return new HomeRepository();
    }

    public static Factory<HomeRepository> create() {
        return INSTANCE;
    }
}
