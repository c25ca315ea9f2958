/*
 * Base fragment that inflates the subclass layout without attaching it to the container. It
 * exposes the app's injection component and an injected ViewModel factory. It also shows Snackbar
 * messages over the host activity's fragmentContainer, reached through FragmentKt extensions that
 * require the host to be a BaseActivity.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.injector.AppComponent
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

abstract class BaseFragment : Fragment() {

    @LayoutRes
    protected abstract fun getLayoutResource() : Int

    /**
     * Resolved on first use; reading it while the fragment has no activity makes the cast fail.
     */
    val appComponent: AppComponent by lazy(LazyThreadSafetyMode.NONE){
        (activity?.application as AndroidApplication).component
    }

    /**
     * Filled in by injection; reading it before then throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResource() , container , false)
    }


    /**
     * Empty by default, for subclasses to override.
     */
    open fun onBackPressed(){

    }

    internal fun notify(@StringRes message: Int)  =
            Snackbar.make(getViewContainer(), message, Snackbar.LENGTH_SHORT).show()

    internal fun notifyWithAction(@StringRes message: Int, @StringRes actionText: Int, action: () -> Any) {
        // LENGTH_INDEFINITE keeps the bar visible until its action is tapped or it is dismissed in
        // code.
        val snackbar = Snackbar.make(getViewContainer(), message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(actionText) { action() }
        snackbar.setActionTextColor(ContextCompat.getColor(getAppContext(), R.color.colorPrimary))
        snackbar.show()
    }

    /**
     * True only on first creation, false after a restore.
     */
    internal fun firstTimeCreated(savedInstanceState: Bundle?) = savedInstanceState == null
}
