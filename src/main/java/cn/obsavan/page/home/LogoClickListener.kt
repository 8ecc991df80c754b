package cn.obsavan.page.home

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.ViewUtils
class LogoClickListener(
    private val owner: HomeLayoutSetupView,
    private val textView: TextView?,
    private val eonObj: EONObj,
    title: String,
) : View.OnClickListener{
    /**
     * Opens the image picker at the label's on-screen position. The chosen path goes to
     * UpPathCallback under "LOGO".
     */
    override fun onClick(v: View?) {
        owner.selimagePath(
            ViewUtils.getScreenX(textView!!).toFloat(),
            ViewUtils.getScreenY(textView!!).toFloat(),
            UpPathCallback(eonObj,textView,owner,"LOGO")
        )
    }
}
