package cn.obsavan.apps.extend.kr.editor

import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.customview.EvCardPage
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.biaoqianji.QvBiaoQianKuai
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.extend.mk._zhuti.nav.QrNavLayout
import cn.obsavan.apps.extend.mk.tools.MkCardFun
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendBatchManager
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.ailiwean.core.view.style1.ScanLightView
import com.blankj.utilcode.util.AppUtils
import xyz.doikki.videoplayer.util.PlayerUtils

/**
 * This follows the same scheme as EditorClickDispatcherA. Codes above 13 cast target to
 * ScanLightView.
 */
class EditorClickDispatcherB(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            0 -> {
                val v = target as ECodeEditView
                // Entering write mode serialises the current jian tree into the text editor. A
                // second click while already writing keeps any edits.
                if (!v.e3EditMode2Write) {
                    v.e3EditMode2Write = true
                    v.codeEdit.setText(v.jianView.collectData().toStr(0))
                }
            }
            1 -> {
                val v = target as JianView
                // This passes the last child index; with no children it is -1.
                v.showSelectDialog(it, v.childCount-1)
            }
            2 -> {
                val v = target as JianObjSelectView
                DimenUtils.toggleKeyboard(v.context, v, true)
                // A true result from onClickContinue ends the click. Null or false falls back to
                // goBack, and a failed goBack skips complete and shows a message instead.
                if(v.onClickContinue?.invoke() != true){
                    if (v.goBack()) {
                        v.listener?.complete()
                    } else {
                        DiaUtils.showText(App.getStringRes(R.string.选中内容无效))
                    }
                }

            }
            3 -> {
                val v = target as QrCardData
                // The click position is stored before showAddDialog, so it is already set when the
                // dialog opens.
                v.downX = ViewUtils.getScreenX(it).toFloat()
                v.downY = ViewUtils.getScreenY(it).toFloat()
                v.showAddDialog(0, -1, false)
            }
            4 -> EvCardPage.openLayoutEditor(target as EvCardPage, it)
            5 -> QrXianXingMianBan.onAddChildClick(target as QrXianXingMianBan, it)
            6 -> QvBiaoQianKuai.addToFrame(target as View, it)
            7 -> QrSouSuoMianBan.onBtnAdd(target as QrSouSuoMianBan, it)
            8 -> QrNavLayout.showAddMenu(target as QrNavLayout, it)
            9 -> {
                val v = target as MkCardFun
                ViewUtils.toggleView(it, v.listView)
            }
            10 -> {
                val v = target as DkController
                val activity = PlayerUtils.scanForActivity(v.context)
                val activity2 = PlayerUtils.scanForActivity(v.context)
                v.applyOrientation(activity2)
                // The activity is relaunched only when all three
                // conditions hold.
                if (v.tinyScreen && v.dkplayer.isFullScreen && !AppUtils.isAppForeground()) {
                    val newIntent = Intent(activity, activity.javaClass)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(newIntent)
                }
            }
            11 -> {
                val v = target as FvExtend
                v.switchMode(false)
            }
            12 -> (target as FvExtendBatchManager).selectAll(true)
            13 -> {
                val v = target as TextEditer
                DimenUtils.toggleKeyboard(v.ctx, v.root.findViewById<EditText>(R.id.td), true)
                v.close()
            }
            else -> ScanLightView.a(target as ScanLightView, it)
        }
    }
}
