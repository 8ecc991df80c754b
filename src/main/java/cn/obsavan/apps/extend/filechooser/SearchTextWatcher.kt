/*
 * Forwards each text change from a row's field to engine.onTextEdited, with the view and the
 * holder's position. Nothing happens while that callback is null.
 */
package cn.obsavan.apps.extend.filechooser

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import adapter.BaseViewHolder
class SearchTextWatcher :TextWatcher {
    var engine:KrMainSearchEngine.EngineAdapter
    var holder: BaseViewHolder
    var view:View

    constructor(engineAdapter: KrMainSearchEngine.EngineAdapter,view:View,holder: BaseViewHolder){
        engine = engineAdapter
        this.view = view
        this.holder = holder
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs per edit, before afterTextChanged, so the callback sees every intermediate text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        var text = s.toString()
        // layoutPosition is read at change time, so a holder that now shows another row reports
        // its new position.
        engine.onTextEdited?.invoke(text,view,holder.layoutPosition)
    }

    override fun afterTextChanged(s: Editable?) {
    }

}
