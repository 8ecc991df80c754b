/*
 * Search header view that inflates its layout, clears focus on the text field and forwards every
 * text change to the listener as a string. Key presses go to SearchKeyListener and taps on the
 * close button go to a MultiClickListener; both are given this view.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.apps.extend.kr.editor.jian.jianview.MultiClickListener
import cn.obsavan.jusou.R

class FvChildPageSearch(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun close()
        fun onTextChanged2(text: String)
    }

    /**
     * While this is null, text changes are dropped silently.
     */
    var listener: Listener? = null

    /**
     * Assigned in init, so it is ready once construction finishes.
     */
    lateinit var td: EditText

    init {
        inflate(context, R.layout.fv_child_page_search_head, this)

        td = findViewById(R.id.tdSearch)
        td.clearFocus()
        td.setOnKeyListener(SearchKeyListener(context, this))
        td.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener?.onTextChanged2(s.toString())
            }
        })

        findViewById<View>(R.id.btnClose).setOnClickListener(MultiClickListener(context, this, 2))
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
