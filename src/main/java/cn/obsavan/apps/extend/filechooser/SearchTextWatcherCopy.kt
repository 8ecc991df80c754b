/*
 * Behaves exactly like SearchTextWatcher: each edit is sent to engine.onTextEdited with the view
 * and the holder's current layoutPosition. A null callback makes it a no-op.
 */
package cn.obsavan.apps.extend.filechooser

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import adapter.BaseViewHolder
class SearchTextWatcherCopy : TextWatcher {
    var engine: KrMainSearchEngine.EngineAdapter
    var holder: BaseViewHolder
    var view:View

    constructor(engineAdapter: KrMainSearchEngine.EngineAdapter,view:View,holder:BaseViewHolder){
        engine = engineAdapter
        this.view = view
        this.holder = holder
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        var text = s.toString()
        // A null s becomes the string "null" through Kotlin's nullable toString, not an empty
        // string.
        engine.onTextEdited?.invoke(text,view,holder.layoutPosition)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
