/*
 * Supplies a RecyclerView with Video rows that show a file name and a Glide thumbnail from the
 * video file. Entries are appended at the end or removed by equality, and each change is reported
 * with a single-item notification so that positions stay in step. Tapping a card requests
 * playback, and the overflow menu offers delete, edit and share. All of these are sent to an
 * optional listener.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnVideoItemClickListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Video

class VideosAdapter : RecyclerView.Adapter<VideosAdapter.ItemViewHolder>() {
    /**
     * Display order equals list order, and bind positions index straight into it.
     */
    private val videos: MutableList<Video> = ArrayList()
    private var listener: OnVideoItemClickListener? = null

    /**
     * Passing null silences every row action, because the handlers use a safe call on this
     * property each time they fire.
     */
    fun setListener(listener: OnVideoItemClickListener?) {
        this.listener = listener
    }

    fun addVideo(video: Video) {
        videos.add(video)
        // Notifies the index of the appended item, so three videos before the add give position 3.
        notifyItemInserted(videos.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.getView(R.layout.content_video))
    }

    private fun ViewGroup.getView(@LayoutRes layout: Int): View {
        // The parent is used only for layout params; attachToRoot false leaves attaching to
        // RecyclerView.
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.onBind(videos[position])
    }

    fun remove(video: Video) {
        // Finds the first video equal to the argument, then reports that same index as removed.
        val index = videos.indexOf(video)
        videos.removeAt(index)
        notifyItemRemoved(index)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(video: Video) {
            // Each bind installs fresh handlers, which overwrite those left by a recycled row's
            // earlier item.
            itemView.run {
                findViewById<TextView>(R.id.fileName).text = video.fileName
                Glide.with(context).load(video.file).into(findViewById<ImageView>(R.id.thumbnail))
                findViewById<ImageButton>(R.id.ic_overflow).setOnClickListener {
                    val popup = PopupMenu(context, it)
                    val inflater = popup.menuInflater
                    // A new popup is built and inflated on every overflow tap, not cached per row.
                    inflater.inflate(R.menu.video_option_menu, popup.menu)
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.delete -> {
                                listener?.onDeleteVideoItemClick(video)
                            }
                            R.id.edit -> {
                                listener?.onEditVideoItemClick(video)
                            }
                            R.id.share -> {
                                listener?.onShareVideoItemClick(video)
                            }
                        }
                        // The menu click counts as consumed for any item id.
                        true
                    }
                    popup.show()
                }
                findViewById<RelativeLayout>(R.id.videoCard).setOnClickListener {
                    listener?.onPlayVideoItemClick(video)
                }
            }
        }
    }
}
