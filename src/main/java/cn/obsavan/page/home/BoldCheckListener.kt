/*
 * Checkbox listener that writes the checked state into eonObj under "粗体", then saves the whole
 * object through owner under "LOGO".
 */
package cn.obsavan.page.home

import android.widget.CompoundButton
import cn.obsavan.apps.extend.eon.eonobj.EONObj

class BoldCheckListener(
    private val eonObj: EONObj,
    private val owner: HomeLayoutSetupView,
    title: String
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
eonObj.put("粗体",isChecked)
        owner.saveValue("LOGO",eonObj)
    }
}
