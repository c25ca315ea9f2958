/*
 * Lists image files in a two-column grid. FilesViewModel pushes files one at a time into an RxJava
 * observer, which wraps each one as an Image and appends it to ImagesAdapter. When the stream
 * completes with no items, a message replaces the grid. The adapter reports item actions back
 * through the OnImageItemClickListener methods, which share, delete or open the underlying file.
 * The adapter must be created before the view model is asked for files, because the observer
 * writes into it.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.adapters.ImagesAdapter
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getAppContext
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getBaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getResourcesString
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnImageItemClickListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Image
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.NavigationUtils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.Utils
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.FilesViewModel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ImagesFragment @Inject constructor() : BaseFragment(), OnImageItemClickListener {

    override fun getLayoutResource() = R.layout.fragment_images

    override fun onShareImageItemClick(image: Image) {
        NavigationUtils.navigateToShareFile(getAppContext(), image.file, "image/*")
    }

    /**
     * The row is removed only when Utils.deleteFile reports success, so a failed delete leaves the
     * item on screen.
     */
    override fun onDeleteImageItemClick(image: Image) {
        if (Utils.deleteFile(image.file))
            adapter.remove(image)
    }

    override fun onOpenImageItemClick(image: Image) {
        NavigationUtils.navigateToOpenFile(getAppContext(), image.file)
    }

    private lateinit var viewModel: FilesViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBaseActivity().setTitle(getResourcesString(R.string.images_title))
        // Tells the RecyclerView that content changes do not alter its own size, so appending
        // items does not force a full relayout.
        requireView().findViewById<RecyclerView>(R.id.images_rv).setHasFixedSize(true)
        val gridLayoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.images_rv).layoutManager = gridLayoutManager
        // The adapter is assigned before getImagesFile is called below, because onNext writes into
        // the lateinit adapter and would throw if a file arrived first.
        adapter = ImagesAdapter()
        requireView().findViewById<RecyclerView>(R.id.images_rv).adapter = adapter
        // Routes share, delete and open actions from each item back to this fragment.
        adapter.setListener(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FilesViewModel::class.java)
        viewModel.getImagesFile(observer)
    }

    /**
     * Created when the fragment is constructed, so it already exists when onViewCreated passes it
     * to the view model.
     */
    private val observer = object : Observer<File> {
        override fun onComplete() {
            // Runs once, after the last file has been emitted. If zero files were added, the
            // message is shown and the grid is hidden; with one or more files, nothing changes.
            if (adapter.itemCount == 0) {
                val tvMessage = requireView().findViewById<TextView>(R.id.message_tv)
                tvMessage.visibility = View.VISIBLE
                val rvImages = requireView().findViewById<RecyclerView>(R.id.images_rv)
                rvImages.visibility = View.GONE
            }
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(file: File) {
            // Each File becomes an Image built from its name, a file Uri and its last-modified
            // time.
            adapter.addVideo(Image(file.name, Uri.fromFile(file), Date(file.lastModified()), false))
        }

        // An error ends the stream without calling onComplete, so in that case the empty-list
        // message is not shown.
        override fun onError(e: Throwable) {
        }
    }

    /**
     * Assigned in onViewCreated; the click handlers and the observer all rely on it being set by
     * then.
     */
    private lateinit var adapter: ImagesAdapter

}
