/*
 * Shows the slider's value as a text size in the label while the slider moves; the start and end
 * of a touch are ignored.
 */
package cn.obsavan.page.fv

import android.widget.SeekBar
import android.widget.TextView

/**
 * 文字大小滑块变化监听
 */
class TextSizeListener(private val label: TextView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Computes (progress + 5) × 10, so progress 0 shows 50 and progress 5 shows 100.
        label.text = ((progress + 5) * 10).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
