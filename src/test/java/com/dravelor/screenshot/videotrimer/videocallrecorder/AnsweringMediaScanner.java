/*
 * Takes the place of MediaScannerConnection.scanFile in tests that list it under their Config
 * shadows. Each path is recorded in order, and its callback is queued on the main looper, so a
 * test sees the answer only after that looper runs.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's media scanner never answers; this one answers each path later, as Android does.
 */
@Implements(MediaScannerConnection.class)
public class AnsweringMediaScanner {
  /**
   * Static and shared by every test class using this shadow, so each setUp clears it.
   */
  public static final List<String> scanned = new ArrayList<>();

  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      OnScanCompletedListener callback) {
    for (String path : paths) {
      scanned.add(path);
      new Handler(Looper.getMainLooper()).post(() -> {
        // A null callback is allowed, and the path is still recorded.
        if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
      });
    }
  }
}
