/*
 * Sends one click to one of three handlers picked by kind, casting owner and other to the types
 * that handler needs, so a wrong pairing throws ClassCastException only when the click happens.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.BlockNode

class DialogClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other kind treats owner as a (View, Int) function and calls it with other and that
        // view's R.id.TAG tag, which must be an Int.
        when (kind) {
            // Kind 2 needs an AlertDialog and a MainActivity. It closes the dialog, stores
            // "firstOpen" as false so later checks of that flag see it as already done, and then
            // calls AppData.initUmeng with the activity.
            2 -> {
                with(owner as androidx.appcompat.app.AlertDialog) {
                    val activity = other as MainActivity
                    dismiss()
                    SetupPrefs.putBoolean("firstOpen", false)
                    AppData.initUmeng(activity)
                }
            }
            // Kind 0 reads the BlockNode from the TextView's R.id.eobj tag. It passes that node,
            // the view's screen position and jianData to listenern.insertStatement, with an
            // IfxStatusCallback bound to the same TextView.
            0 -> {
                val ttStat = owner as TextView
                with(other as JianIfBlockView) {
                    val id = ttStat.getTag(R.id.eobj) as BlockNode
                    listenern.insertStatement(ViewUtils.getScreenX(ttStat), ViewUtils.getScreenY(ttStat), jianData, id, IfxStatusCallback(ttStat))
                }
            }
            else -> (owner as (View, Int) -> Unit).invoke(other as View, other.getTag(R.id.TAG) as Int)
        }
    }
}
