/*
 * Passes a switch's new checked state to the adapter's onCheckedCallback, along with the row's
 * current layout position, so one adapter-level callback can serve every row.
 */
package cn.nr19.u.view.list.list_ed

import android.widget.CompoundButton

import adapter.BaseViewHolder
class EdCheckChangeListener : CompoundButton.OnCheckedChangeListener{
    private var adapter:EdListAdapter
    private var holder: BaseViewHolder

    constructor(adapter: EdListAdapter,holder: BaseViewHolder){
        this.adapter = adapter
        this.holder = holder
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter.onCheckedCallback?.invoke(isChecked,holder.layoutPosition)
    }
}
