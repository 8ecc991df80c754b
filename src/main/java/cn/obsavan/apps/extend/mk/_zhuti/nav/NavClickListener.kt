/*
 * Runs one of three click actions chosen by kind. Kind 0 asks a QrNavLayout owner to edit the
 * search item whose Int tag sits under R.id.TAG. Kind 1 opens the FvE2Debug code dialog. Any other
 * kind notifies and closes an OpenAppTipsView.Listener owner, then hides the tips view.
 */
package cn.obsavan.apps.extend.mk._zhuti.nav

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvE2Debug
import cn.obsavan.page.ivue.OpenAppTipsView

class NavClickListener(
    val owner:Any,
    val target:FrameLayout,
    val kind:Int
):View.OnClickListener {
    override fun onClick(view: View) {
        // Each kind needs owner and target of the types cast in its branch, or the cast throws
        // ClassCastException.
        when(kind){
            0 -> {
                (owner as QrNavLayout).showEditerData((target as QvNavSearch).getTag(R.id.TAG) as Int)
            }
            1 -> {
                FvE2Debug.showCodeDialog(owner as Context, target as FvE2Debug, view)
            }
            else -> {
                with(owner as OpenAppTipsView.Listener){
                    onClick(1,false)
                    close()
                }
                (target as OpenAppTipsView).visibility=View.GONE
            }
        }
    }
}
