package cn.obsavan.page.home

import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj

/**
 * A picked image for the home LOGO or scan button: stored as 路径 of its settings, shown on the
 * row, and saved under key.
 */
class UpPathCallback(
    private val eonObj: EONObj,
    private val textView: TextView?,
    private val owner: HomeLayoutSetupView,
    private val key: String
) : (String) -> Unit {
    override fun invoke(path: String) {
        eonObj.put("路径", path)
        textView?.text = path
        owner.saveValue(key, eonObj)
    }
}
