/*
 * Subclasses supply only a layout id and a setup step: onCreateView inflates getLayout(), and
 * onViewCreated then calls onDialogReady, so the setup always runs after inflation.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    @LayoutRes
    protected abstract fun getLayout(): Int

    /**
     * Runs once the dialog's view exists, so subclasses can look up its views.
     */
    protected abstract fun onDialogReady(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // false, because the fragment machinery adds the returned view to container itself.
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onDialogReady(savedInstanceState)
    }
}
