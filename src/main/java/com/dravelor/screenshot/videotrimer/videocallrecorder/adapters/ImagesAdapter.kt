/*
 * Feeds a RecyclerView with a growing list of Image entries, each shown as a row with its file
 * name and a Glide thumbnail. Items are appended or removed one at a time, each followed by its
 * change notification. The row card and overflow menu pass open, delete and share actions to one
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
import com.dravelor.screenshot.videotrimer.videocallrecorder.callbacks.OnImageItemClickListener
import com.dravelor.screenshot.videotrimer.videocallrecorder.datas.Image

class ImagesAdapter : RecyclerView.Adapter<ImagesAdapter.ItemViewHolder>() {
    /**
     * Positions that RecyclerView uses are indexes into this list, so each change to it must be
     * followed by the matching notify call.
     */
    private val images: MutableList<Image> = ArrayList()
    private var listener: OnImageItemClickListener? = null

    /**
     * Click handlers read this property when clicked, not when bound, so a listener set after rows
     * appear still gets events.
     */
    fun setListener(listener: OnImageItemClickListener?) {
        this.listener = listener
    }

    fun addVideo(image: Image) {
        images.add(image)
        // The new item sits at the last index; a fourth image is announced at position 3.
        notifyItemInserted(images.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.getView(R.layout.content_image))
    }

    private fun ViewGroup.getView(@LayoutRes layout: Int): View {
        return LayoutInflater.from(context).inflate(layout, this, false)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.onBind(images[position])
    }

    fun remove(image: Image) {
        // indexOf compares by equals and takes the first match.
        val index = images.indexOf(image)
        images.removeAt(index)
        notifyItemRemoved(index)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(image: Image) {
            // Handlers are replaced on every bind, so a recycled row's closures refer to the image
            // it now shows.
            itemView.run {
                findViewById<TextView>(R.id.fileName).text = image.fileName
                Glide.with(context).load(image.file).into(findViewById<ImageView>(R.id.thumbnail))
                findViewById<ImageButton>(R.id.ic_overflow).setOnClickListener {
                    val popup = PopupMenu(context, it)
                    val inflater = popup.menuInflater
                    inflater.inflate(R.menu.image_option_menu, popup.menu)
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.delete -> {
                                listener?.onDeleteImageItemClick(image)
                            }
                            R.id.share -> {
                                listener?.onShareImageItemClick(image)
                            }
                        }
                        // Returning true marks the menu click as handled, even for an id not
                        // matched above.
                        true
                    }
                    popup.show()
                }
                findViewById<RelativeLayout>(R.id.videoCard).setOnClickListener {
                    listener?.onOpenImageItemClick(image)
                }
            }
        }
    }
}
