/*
 * Passes a row's finished edit to the adapter's onTextChangedCallback, together with the row's
 * layout position.
 */
package cn.nr19.u.view.list.list_ed

import android.text.Editable
import android.text.TextWatcher

import adapter.BaseViewHolder
class EdTextWatcher(private val adapter: EdListAdapter, private val holder: BaseViewHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // Like EdCheckChangeListener, the position is read when the text changes.
    override fun afterTextChanged(s: Editable?) {
        // Null text is passed as an empty string, and nothing is called while the callback is
        // unset.
        adapter.onTextChangedCallback?.invoke(s?.toString() ?: "", holder.layoutPosition)
    }
}
