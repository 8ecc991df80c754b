package cn.obsavan.apps.extend.kr.editor

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardIfxView
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutView
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenuData
import cn.obsavan.apps.extend.mk.tools.VarCardView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.dkplayer.DkController
import cn.obsavan.jusou.R
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.toolutils.ViewUtils
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.ui.MatisseActivity
import java.lang.ref.WeakReference

/**
 * Codes above 11 cast target to FpSoB.
 */
class EditorClickDispatcherD(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        when (action) {
            0 -> {
                val v = target as ECodeEditView
                // In onlyJian mode or for code type 13 the type menu is not offered, and a notice
                // is shown instead.
                if (!v.onlyJian && v.curCodeType != 13) {
                    val list = listOf("简", "E2", "JS", App.getStringRes(R.string.文本))
                    // This list is parallel to list: menu index i selects code type list1[i], so
                    // "JS" at index 2 gives 6. Keep both lists the same length and order.
                    val list1 = listOf(5, 12, 6, 0)
                    DiaUtils.showRadioStrings(ViewUtils.getScreenX(it).toFloat(), ViewUtils.getScreenY(it).toFloat(), ECodeEditViewListener(v, list, list1), *list.toTypedArray())
                } else {
                    App.echo("当前操作仅支持简(E3)脚本哦！")
                }
            }
            1 -> (target as JianCardIfxView).showModeMenu(it)
            2 -> EvLayoutView.onMenuClick(target as EvLayoutView, it)
            3 -> {
                val v = target as QrCardData
                ViewUtils.toggleView(it, v.listView)
            }
            4 -> MKView.onSearchButtonClick(target as MKView, it)
            5 -> (target as QrTabMianBan).onAddChildClick(it)
            6 -> QvPuTongLieBiao.onPageJumpClick(target as QvPuTongLieBiao, it)
            7 -> {
                val v = target as QrMenuData
                // The position is reset to -1 before hiding. longMenuView must be non-null here or
                // !! throws.
                v.longMenuPosition = -1
                v.longMenuView!!.visibility = View.GONE
            }
            8 -> {
                val v = target as VarCardView
                ViewUtils.toggleView(it, v.listView)
            }
            9 -> {
                val v = target as ScanActivity
                v.run {
                    val activityRef = WeakReference<Activity>(this)
                    // This reference is always empty, so the activity, not a fragment, starts the
                    // picker with request code 1.
                    val fragment = WeakReference<Fragment>(null)
                    val mimeTypes = MimeType.ofImage()
                    // selection options are reset to their defaults, then set up for picking a single image
                    val spec = j9.d_2.b_2.a
                    // Later assignments override earlier ones: d ends at -1, h at 300, i at 0.85,
                    // m at false, and a at the image types.
                    spec.a = null
                    spec.b = true
                    spec.c = R.style.Matisse_Zhihu
                    spec.d = 0
                    spec.e = false
                    spec.f = 1
                    spec.g = 3
                    spec.h = 0
                    spec.i = 0.5f
                    spec.j = GlideEngine()
                    spec.k = true
                    spec.l = Int.MAX_VALUE
                    spec.m = true
                    spec.a = mimeTypes
                    spec.b = true
                    spec.d = -1
                    spec.e = false
                    spec.f = 1
                    spec.h = 300
                    spec.d = -1
                    spec.i = 0.85f
                    spec.j = GlideEngine()
                    spec.m = false

                    activityRef.get()?.let { activity ->
                        val intent = Intent(activity, MatisseActivity::class.java)

                        fragment.get()?.let { it.startActivityForResult(intent, 1) } ?: activity.startActivityForResult(intent, 1)
                    }


                }
            }
            10 -> {
                val v = target as DkController
                // Controls and panels are hidden first so only the playlist shows.
                v.hideControlViews()
                v.hidePanels()
                v.listPlayList.visibility = View.VISIBLE
            }
            11 -> BottomChuangKou.onButtonClick(target as BottomChuangKou, it)
            else -> {
                // This flips between pages 0 and 1; any other current page is left as is.
                when ((target as FpSoB).tipsViewPager.currentItem) {
                    0 -> {
                        (target as FpSoB).tipsViewPager.setCurrentItem(1)
                    }
                    1 -> {
                        (target as FpSoB).tipsViewPager.setCurrentItem(0)
                    }
                }
            }
        }
    }
}
