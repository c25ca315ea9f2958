/*
 * Lets the user pick the floating control's size on a seek bar while a square preview resizes
 * live. onDialogReady loads the stored size (25 when absent), captures the preview's params, then
 * wires the bar so each change recolours the label, enforces a floor of 25 and resizes the preview
 * in dp. OK writes the bar's value back under the same key, and Cancel leaves it untouched.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dravelor.screenshot.videotrimer.videocallrecorder.R
import com.dravelor.screenshot.videotrimer.videocallrecorder.base.BaseDialogFragment
import com.dravelor.screenshot.videotrimer.videocallrecorder.utils.SettingsManager
import kotlin.math.roundToInt

class FloatingSizeDialog : BaseDialogFragment() {
    /**
     * The preview ImageView's own params object, captured in onDialogReady; every resize mutates
     * it rather than building new params.
     */
    private var previewParams: ViewGroup.LayoutParams? = null
    private var mSuffix: String = " DP"
    private lateinit var settingsManager: SettingsManager

    /**
     * Scales by the display density, so 25 dp at a density of 2 gives 50 px.
     */
    private fun dpToPx(dps: Int): Int {
        return (dps * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Resizes the preview's own params object in place to a square and returns that same object;
     * onDialogReady must set previewParams first or this throws.
     */
    private fun generateLayoutParams(percent: Int): ViewGroup.LayoutParams {
        val pixels: Int = dpToPx(percent)
        previewParams!!.height = pixels
        previewParams!!.width = pixels
        return previewParams!!
    }

    override fun getLayout(): Int {
        return R.layout.layout_floating_control_preview
    }

    override fun onDialogReady(savedInstanceState: Bundle?) {
        this.settingsManager = SettingsManager(activity as Context)

        val tv_size: TextView = requireView().findViewById(R.id.tv_size)
        // The label's starting colour, kept so the listener can restore it once the value reaches
        // 70.
        val originalBackgroundColor: Int = tv_size.textColors.defaultColor

        val iv_floatingControl: ImageView = requireView().findViewById(R.id.iv_floatingControl)

        previewParams = iv_floatingControl.layoutParams

        val key_floating_control_size = getString(R.string.key_floating_control_size)
        // Falls back to 25 when nothing is stored, the same floor the listener enforces.
        val progress: Int = settingsManager.getInt(key_floating_control_size, 25)

        val iv_FloatingControl_preview: ImageView = requireView().findViewById(R.id.iv_floatingControl)
        // Sized here at once; the listener below, attached before the stored progress is set, also
        // shows its size text and colour.
        iv_FloatingControl_preview.layoutParams = generateLayoutParams(progress)

        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Values under 70 turn the label red, so 50 is red and 70 restores the original
                // colour; this check runs even for values about to be clamped.
                if (progress < 70) {
                    requireView().findViewById<TextView>(R.id.tv_size).setTextColor(Color.RED)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_size).setTextColor(originalBackgroundColor)
                }

                // Values under 25 are pushed back to 25 instead of being applied, and that set
                // re-enters this listener with 25. Dragging to 10 therefore ends with "25 DP" and
                // a 25 dp square.
                if (progress < 25) {
                    seekBar?.progress = 25
                } else {
                    val valuesProgress = progress.toString()
                    requireView().findViewById<TextView>(R.id.tv_size).text= valuesProgress + mSuffix

                    val iv_FloatingControl_preview: ImageView = requireView().findViewById(R.id.iv_floatingControl)
                    // Reassigning the mutated params makes the view lay itself out at the new
                    // size.
                    iv_FloatingControl_preview.layoutParams = generateLayoutParams(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        requireView().findViewById<SeekBar>(R.id.seekBar).progress = progress

        val btn_edit = requireView().findViewById<Button>(R.id.btn_ok)
        btn_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                settingsManager.let { mSettingsManager->
                    mSettingsManager.putInt(getString(R.string.key_floating_control_size), requireView().findViewById<SeekBar>(R.id.seekBar).progress)
                    dismiss()
                }
            }
        })

        val btn_cancel = requireView().findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes without writing, so the stored size stays as it was.
                dismiss()
            }
        })
    }
}
