/*
 * Routes a checkbox change by type. Type 0 writes the state into a MkSetupFactory's eon under a
 * string key and fires its update listener. Any other type stores the state as text on the adapter
 * row and forwards it to the row callback.
 */
package cn.obsavan.apps.extend.mk

import android.widget.CompoundButton
import cn.nr19.u.view.list.list_ed.EdListAdapter

/**
 * ofObj and holder must match type, or the casts below throw ClassCastException.
 */
class MkCheckedChangeListener(val ofObj: Any, val holder: Any, val type: Int): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(type){
            0 -> {
                val sf = ofObj as MkSetupFactory
                val key = holder as String
                sf.eon.put(key, isChecked)
                sf.upListener.invoke()
            }
            else -> {
                val adapter = ofObj as EdListAdapter
                // layoutPosition is read at click time, so the row that now sits in that slot is
                // updated.
                val viewHolder = holder as adapter.BaseViewHolder
                // The row keeps the new state, so binding it again shows the same.
                adapter.getItem(viewHolder.layoutPosition)?.value = isChecked.toString()
                adapter.onCheckedCallback?.invoke(isChecked, viewHolder.layoutPosition)
            }
        }
    }
}
