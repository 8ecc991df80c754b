/*
 * Panel for choosing and confirming an element selector, reporting to an ElementHideListener. The
 * seek bar forwards each progress change. Tapping the label opens a text input dialog, and its
 * result replaces the label. The confirm and cancel buttons send the label text or a cancel.
 * setParentSize rescales the bar for a new size.
 */
package cn.obsavan.page.web.element_hide

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class ElementHideView(context: Context, val listener: ElementHideListener) : FrameLayout(context) {
    lateinit var seekBar: SeekBar
    lateinit var ttElement: TextView

    init {
        inflate(context,R.layout.page_web_element_hide,this)
        seekBar = findViewById(R.id.seekBar)
        ttElement = findViewById(R.id.ttElement)
        findViewById<View>(R.id.btnYes).setOnClickListener {
            listener.onSelectorChanged(ttElement.text.toString())
        }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            listener.cancel()
        }

        seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so changes made in code, such as the reset in
                // setParentSize, also reach the listener.
                listener.onProgressChanged2(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        ttElement.setOnClickListener {
            DiaUtils.showInputText(App.getStringRes(R.string.修改), "", ttElement.text.toString()){
                ttElement.text = it
            }
        }
    }

    fun setParentSize(size:Int){
        App.runOnUi {
            // Max is size minus one, e.g. size 5 gives progress 0 to 4; size 0 or less gives max
            // 0.
            seekBar.max = if(size > 0) size -1 else 0
            seekBar.progress = 0
        }
    }

    companion object{
        const val DEFAULT_PROGRESS:Int = 0
    }

    interface ElementHideListener{
        fun onSelectorChanged(selector: String)
        fun onProgressChanged2(progress: Int)
        fun cancel()
    }

}
