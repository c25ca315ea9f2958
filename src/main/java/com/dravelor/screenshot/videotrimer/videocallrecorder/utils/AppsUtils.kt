/*
 * Opens pages outside the app from any context. privacyPolicy, rateUs and moreApps each send an
 * ACTION_VIEW intent for an address built from a string resource or the package name, while
 * shareApp wraps a plain-text send intent in a chooser. rateUsDialog ties these together for the
 * back-button prompt. storePage is the single source of the listing address, so rating and sharing
 * always point at the same page.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.dravelor.screenshot.videotrimer.videocallrecorder.R

object AppsUtils {

    private const val STORE_APP_URL = "https://play.google.com/store/apps/details?id="
    private const val STORE_PUBLISHER_URL = "https://play.google.com/store/apps/developer?id="

    fun privacyPolicy(context: Context) {
        openPage(context, context.getString(R.string.privacy_policy_url))
    }

    fun rateUs(context: Context) {
        openPage(context, storePage(context))
    }

    fun moreApps(context: Context) {
        // The publisher id comes from a string resource rather than the package, so it changes
        // only with resources.
        openPage(context, STORE_PUBLISHER_URL + context.getString(R.string.store_publisher))
    }

    fun shareApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // share_app_text takes two format arguments, the app name first and then the listing
        // address.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
            context.getString(R.string.app_name), storePage(context)))
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.nav_share)))
    }

    /**
     * Rate opens the store page, exit finishes the activity and cancel only closes the dialog.
     */
    fun rateUsDialog(context: Context, activity: Activity) {
        AlertDialog.Builder(context)
            .setTitle(R.string.rate_us_title)
            .setMessage(R.string.rate_us_message)
            .setPositiveButton(R.string.rate_us_rate) { _, _ -> rateUs(context) }
            .setNegativeButton(R.string.rate_us_exit) { _, _ -> activity.finish() }
            .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The package name goes last, so the listing follows the installed application id; package a.b
     * gives the details page with id a.b.
     */
    private fun storePage(context: Context) = STORE_APP_URL + context.packageName

    private fun openPage(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
