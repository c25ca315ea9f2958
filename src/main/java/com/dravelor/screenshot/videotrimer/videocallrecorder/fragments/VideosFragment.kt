/*
 * Lists the video files that FilesViewModel emits as a two-column grid and handles taps on each
 * item. onViewCreated sets the title and builds a progress dialog. It then attaches a fresh
 * VideosAdapter, with this fragment as the item listener, and passes the shared observer to the
 * view model. Each emitted File becomes a Video in the adapter, and on completion an empty adapter
 * swaps the grid for a message. The item callbacks share, delete, play or edit a video, and coming
 * back from the editor runs onViewCreated again to reload.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelor.screenshot.videotrimer.videocallrecorder.AndroidApplication
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.activities.EditVideoActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.adapters.VideosAdapter
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getAppContext
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getBaseActivity
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.getResourcesString
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.AdsListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnVideoItemClickListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Video
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.EXTRA_VIDEO_EDIT_URI
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.NavigationUtils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.Utils
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.VIDEO_EDIT_REQUEST_CODE
import com.dravelor.screenshot.videotrimer.videocallrecorder.viewmodel.FilesViewModel

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.ArrayList
import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VideosFragment @Inject
constructor() : BaseFragment(), OnVideoItemClickListener {

    private val videosList: MutableList<Video> = ArrayList()

    // Assigned in onViewCreated before the observer is subscribed, so the observer callbacks can
    // rely on it.
    private lateinit var adapter: VideosAdapter
    private lateinit var progress: ProgressDialog
    private lateinit var viewModel: FilesViewModel

    override fun getLayoutResource(): Int {
        return R.layout.fragment_videos
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBaseActivity().setTitle(getResourcesString(R.string.videos_title))

        progress = ProgressDialog(activity)
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progress.setCancelable(false)
        progress.setTitle("Loading videos")

        requireView().findViewById<RecyclerView>(R.id.videos_rv).setHasFixedSize(true)
        // The second argument is the column count, so videos are laid out two per row.
        val gridLayoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.videos_rv).layoutManager = gridLayoutManager
        // A new adapter on every call means a reload starts from an empty list instead of adding
        // the same files again to the old one.
        adapter = VideosAdapter()
        requireView().findViewById<RecyclerView>(R.id.videos_rv).adapter = adapter
        adapter.setListener(this)

        // The provider is keyed to this fragment, so a later call returns the same FilesViewModel.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FilesViewModel::class.java)
        // Results arrive through the observer below rather than as a return value.
        viewModel.getVideosFiles(observer)
    }

    // Built once with the fragment and reused by every reload, because onViewCreated passes this
    // same object each time.
    private val observer = object : Observer<File> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onComplete() {
            // Runs once the stream has ended, so a folder with no videos leaves the count at 0,
            // shows the message and hides the grid.
            if (adapter.itemCount == 0) {
                requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.videos_rv).visibility = View.GONE
            }
        }

        override fun onNext(file: File) {
            // Each file becomes a Video holding its name, a file Uri and its last-modified time as
            // a Date, with false as the fourth argument.
            adapter.addVideo(
                Video(
                    file.name,
                    Uri.fromFile(file),
                    Date(file.lastModified()),
                    false
                )
            )
        }

        // An error ends the stream without onComplete, so in that case the empty-list message is
        // not shown.
        override fun onError(e: Throwable) {
        }
    }

    override fun onShareVideoItemClick(video: Video) {
        NavigationUtils.navigateToShareFile(getAppContext(), video.file, "video/*")
    }

    override fun onDeleteVideoItemClick(video: Video) {
        // The item leaves the grid only when deleteFile reports success, so a failed delete keeps
        // the list in step with the disk.
        if (Utils.deleteFile(video.file))
            adapter.remove(video)
    }

    override fun onEditVideoItemClick(video: Video) {
        // The editor opens only from the ad's close callback; if instance is null, the
        // tap does nothing.
        AndroidApplication.instance?.showInterstitial(object : AdsListener {
            override fun onAdClosed() {
                val intent = Intent(getAppContext(), EditVideoActivity::class.java)
                // Passes the path as a string extra, which is null when the Video has no file.
                intent.putExtra(EXTRA_VIDEO_EDIT_URI, video.file?.path)
                // The request code lets onActivityResult below recognise the return from this
                // editor.
                startActivityForResult(intent, VIDEO_EDIT_REQUEST_CODE)
            }
        })
    }

    override fun onPlayVideoItemClick(video: Video) {
        NavigationUtils.navigateToOpenFile(getAppContext(), video.file)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reads the folder again on every return from the editor, whatever the result code, so a
        // trimmed video shows and a file gone meanwhile leaves the list.
        if (requestCode == VIDEO_EDIT_REQUEST_CODE) {
            onViewCreated(requireView(), null)
        }
        // Calls super for every request code, including the editor's.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
