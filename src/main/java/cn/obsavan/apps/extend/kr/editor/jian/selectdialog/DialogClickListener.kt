package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.BlockNode

class DialogClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            2 -> {
                with(owner as androidx.appcompat.app.b_2) {
                    val activity = other as MainActivity
                    // The dialog is dismissed and firstOpen is stored as false before initUmeng
                    // runs.
                    dismiss()
                    SetupPrefs.putBoolean("firstOpen", false)
                    AppData.initUmeng(activity)
                }
            }
            1 -> QrCardData.onAddClick(owner as QrCardData, other as Context, v)
            0 -> {
                val ttStat = owner as TextView
                with(other as JianIfBlockView) {
                    val id = ttStat.getTag(R.id.eobj) as BlockNode
                    // This matches kind 0 in ViewClickListener but hands back a
                    // JianObjSelContnetViewAddIfx21 callback.
                    editContext.showStatSelector(ViewUtils.getScreenX(ttStat).toFloat(), ViewUtils.getScreenY(ttStat).toFloat(), jianData, id, JianObjSelContnetViewAddIfx21(ttStat))
                }
            }
            else -> (owner as (View, Int) -> Unit).invoke(other as View, other.getTag(R.id.TAG) as Int)
        }
    }
}
