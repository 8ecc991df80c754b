package cn.obsavan.page.ivue

import android.view.View

/**
 * Kind 0 forwards to NetItemEditer. Any other kind needs a FileSelectView and reports an empty
 * string.
 */
class ForwardingClickListener(val target:Any, val kind:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as NetItemEditer).onCompleteClick(v)
            else -> (target as FileSelectView).pathListener?.invoke("")
        }
    }
}
