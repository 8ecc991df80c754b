/*
 * Forwards user-driven seek bar movement to a callback, together with the seekValue text view that
 * is looked up inside the given item view on each change.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.jusou.R

internal class SeekBarProgressListener(private val onProgress: (Int, TextView) -> Unit, private val view: View) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made in code report fromUser as false and are ignored, so only drags and taps
        // reach onProgress.
        if (fromUser) {
            val seekValue = view.findViewById<TextView>(R.id.seekValue)
            onProgress(progress, seekValue)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
