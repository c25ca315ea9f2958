/*
 * Reads and writes values in the default SharedPreferences. A single editor, made at construction,
 * serves every write.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SettingsManager(context: Context) {

    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    private val editor: SharedPreferences.Editor

    init {
        editor = prefs.edit();
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value)
        // apply saves in the background and does not report failure.
        editor.apply()
    }

    fun putString(key: String, defVal: String?) {
        editor.putString(key, defVal)
        editor.apply()
    }

    fun getInt(key: String, defVal: Int): Int {
        return prefs.getInt(key, defVal)
    }

    fun getString(key: String, defVal: String?): String {
        // With a null default and no stored value, the !! throws instead of returning null.
        return prefs.getString(key, defVal)!!
    }

    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return prefs.getBoolean(key, defVal)
    }
}
