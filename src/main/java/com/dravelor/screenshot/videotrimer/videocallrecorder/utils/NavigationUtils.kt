/*
 * Opens or shares a file through other apps. Each call turns the file path into a FileProvider
 * content URI and grants the receiving app read access.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object NavigationUtils {
    fun navigateToOpenFile(appContext: Context, uri: Uri?) {
        // The file is built from uri.path, so uri must carry a file path.
        val uriForFile = getContentUri(appContext, File(uri?.path))
        val intent = Intent()
        // A new task is needed because the context may be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.action = Intent.ACTION_VIEW
        // The MIME type is taken from the provider, based on the file.
        intent.setDataAndType(uriForFile, appContext.contentResolver.getType(uriForFile))
        appContext.startActivity(intent)
    }

    fun navigateToShareFile(appContext: Context, uri: Uri?, type: String) {
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            this.type = type
            putExtra(Intent.EXTRA_STREAM, getContentUri(appContext, File(uri?.path)))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser intent also gets the new-task flag, because it is the intent actually
        // started.
        appContext.startActivity(Intent.createChooser(shareIntent, "Share file").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The authority must match the provider declared as package name + ".fileProvider".
     */
    fun getContentUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
    }
}
