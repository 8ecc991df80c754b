/*
 * Handles a click by branching on the action code and acting on target. The branches open a
 * JianView selection dialog, toggle a MkCardFun list, reapply DkController orientation and
 * possibly relaunch its activity, or handle the keyboard and dismiss a TextEditer. Codes other
 * than 1, 9, 10 and 13 do nothing.
 */
package cn.obsavan.apps.extend.kr.editor

import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.AppUtils
import xyz.doikki.videoplayer.util.PlayerUtils

/**
 * This follows the same scheme as EditorClickDispatcherA: the action code fixes the type of
 * target (1 JianView, 9 MkCardFun, 10 DkController, 13 TextEditer).
 */
class EditorClickDispatcherB(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            1 -> {
                val v = target as JianView
                // The index passed is the last child's; with no children it is -1.
                v.showSelectDialog(it, v.childCount-1)
            }
            9 -> {
                val v = target as MkCardFun
                ViewUtils.toggleView(it, v.listView)
            }
            10 -> {
                val v = target as DkController
                // Both lookups scan the same context, so activity and activity2 refer to the same
                // activity.
                val activity = PlayerUtils.scanForActivity(v.context)
                val activity2 = PlayerUtils.scanForActivity(v.context)
                v.applyOrientation(activity2)
                // The activity is relaunched only when all three
                // conditions hold.
                if (v.tinyScreen && v.dkplayer.isFullScreen && !AppUtils.isAppForeground()) {
                    // The relaunch intent names the activity's own class and is started from the
                    // activity found in the context.
                    val newIntent = Intent(activity, activity.javaClass)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(newIntent)
                }
            }
            13 -> {
                val v = target as TextEditer
                DimenUtils.toggleKeyboard(v.ctx, v.mRoot.findViewById<EditText>(R.id.td), true)
                v.dismiss()
            }
        }
    }
}
