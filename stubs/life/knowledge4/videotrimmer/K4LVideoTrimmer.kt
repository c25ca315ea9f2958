/*
 * Stand-in for the K4L video trimmer view (life.knowledge4.videotrimmer), which no open registry
 * serves. It shows no timeline and picks no range: Save writes the whole source video as a new
 * file in the destination path and hands its Uri to getResult; Cancel calls cancelAction.
 */
package life.knowledge4.videotrimmer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener
import java.io.File

class K4LVideoTrimmer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnTrimVideoListener? = null
    private var source: Uri? = null
    private var destinationPath: String = ""

    init {
        val cancel = Button(context)
        cancel.text = "Cancel"
        cancel.setOnClickListener { listener?.cancelAction() }
        addView(cancel)
        val save = Button(context)
        save.text = "Save"
        save.setOnClickListener { save() }
        addView(save)
    }

    fun setOnTrimVideoListener(listener: OnTrimVideoListener) {
        this.listener = listener
    }

    fun setVideoURI(uri: Uri) {
        source = uri
    }

    /**
     * The argument is ignored here, whereas the library's trimmer limits the chosen range to this
     * many seconds.
     */
    fun setMaxDuration(seconds: Int) {}

    fun setDestinationPath(path: String) {
        destinationPath = path
    }

    private fun save() {
        val input = File(source?.path ?: return)
        val output = File(destinationPath, "trimmed_" + System.currentTimeMillis() + "_" + input.name)
        input.copyTo(output)
        listener?.getResult(Uri.fromFile(output))
    }
}
