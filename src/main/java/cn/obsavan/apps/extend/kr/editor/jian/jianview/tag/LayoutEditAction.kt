package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Intent
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import app.tasks.HostContext
import jian.syntax.LayoutNode
import jian.syntax.ScriptNode

internal class LayoutEditAction(
    private val jianCardDataView: JianCardDataView,
    private val obj: ScriptNode
) : (HostContext) -> Unit {

    override fun invoke(it: HostContext) {
        val intent = Intent(it, QrEvLayoutActivity::class.java)
        // Throws if the card has no context yet.
        val jianContext = jianCardDataView.jianCtx!!
        intent.putExtra("qfilePath", jianContext.getCode())
        intent.putExtra("qid", -1)
        intent.putExtra("path", "")
        // The current layout is passed through a temporary sign, and the editor is expected to
        // return a sign under resultTmpSign.
        intent.putExtra("codeTmpSign", Mg.newTmpSign((obj as LayoutNode).layout))
        val mainActivity = it as? MainActivity
        // Only a MainActivity can relay the result; for any other HostContext nothing is launched.
        if (mainActivity != null) {
            // The layout editor reports its result back through the main activity
            mainActivity.activityResultCallback = LayoutEditResultCallback(obj, jianCardDataView)
            // Request code 12 is sent, but the result callback does not check it.
            mainActivity.startActivityForResult(intent, 12)
        }
    }
}
