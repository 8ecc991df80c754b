package cn.obsavan.apps.extend.mk.customview

import android.content.Intent
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity

/**
 * Opens the layout editor on the page's layout at path ("" is its root) and loads the edited
 * layout back when it returns; only MainActivity relays the result, any other host does nothing.
 */
class GoEvLayoutActivity(private val page: EvCardPage, private val path: String) : () -> Unit {
    override fun invoke() {
        App.runWithActivity { context ->
            val intent = Intent(context, QrEvLayoutActivity::class.java)
            intent.putExtra("qfilePath", page.source.getTitle())
            intent.putExtra("qid", page.source.getVersion())
            intent.putExtra("path", path)
            intent.putExtra("codeTmpSign", Mg.newTmpSign(page.mEv.CODE))
            if (context is MainActivity) {
                context.activityResultCallback = { _: Int, _: Int, data: Intent? ->
                    data?.getStringExtra("resultTmpSign")?.let { page.mEv.loadLayout(Mg.resolveSign(it)) }
                }
                context.startActivityForResult(intent, 12)
            }
        }
    }
}
