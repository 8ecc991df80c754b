package cn.obsavan.page.fv

import android.widget.CompoundButton

class SelectAllCheckListener(private val owner: Fv图片管理) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val owner = this.owner

        // batchX is true only while every item is marked and the views refreshed.
        owner.batchX = true
        owner.list.forEach { it.isSelected = isChecked }
        if(isChecked){
            // selectSize is either the full list size or 0.
            owner.selectSize = owner.list.size
        }else{
            owner.selectSize = 0
        }
        owner.adapter?.notifyDataSetChanged()
        owner.updateSelectText()
        owner.batchX = false
    }
}
