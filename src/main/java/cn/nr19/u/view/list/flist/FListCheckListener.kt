package cn.nr19.u.view.list.flist

import android.widget.CompoundButton
import i4.h_2

class FListCheckListener(private val adapter: FListAdapter, holder: h_2) : CompoundButton.OnCheckedChangeListener {

    /**
     * Check changes do nothing here, and the holder argument is not stored.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
    }
}
