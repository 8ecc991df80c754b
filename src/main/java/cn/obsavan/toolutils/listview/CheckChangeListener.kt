/*
 * Reports a toggle's new state and the row's layout position to the adapter's onItemChecked.
 */
package cn.obsavan.toolutils.listview

import android.widget.CompoundButton
import adapter.BaseViewHolder
class CheckChangeListener(val item: ListItem2, private val adapter: ItemAdapter, private val holder: BaseViewHolder) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // item.selected is not changed here; the callback must update it, or this filter keeps
        // comparing against the old state.
        if (item.selected != isChecked) {
            if (adapter.onItemChecked != null) {
                adapter.onItemChecked!!.invoke(isChecked, holder.getLayoutPosition())
            }
        }
    }
}
