/*
 * Routes a checked change by kind: for 0 it reports the new state and the holder's layout position
 * to the list adapter's optional checkedListener.
 */
package cn.obsavan.page.ivue.listview

import android.widget.CompoundButton
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.u.view.list.flist.FListAdapter
import adapter.BaseViewHolder
import adapter.ListAdapter
class ItemCheckedChangeListener(
	private val adp: ListAdapter,
	private val itemHd: BaseViewHolder,
	private val kind: Int ) : CompoundButton.OnCheckedChangeListener {

	override fun onCheckedChanged(button: CompoundButton?, newState: Boolean) {
		when (kind){
			0 -> {
				// These casts throw ClassCastException if kind 0 is paired with other adapter or
				// holder types.
				adp as ListItemAdapter
				itemHd as MyItemBaseViewHolder
				adp.checkedListener?.invoke(newState,itemHd.layoutPosition)
			}
			else ->{
				adp as FListAdapter
			}
		}
	}

}
