/*
 * Routes list-item clicks from several pages to page-specific actions by casting owner according
 * to kind and reading that page's list and fields. Each branch finds the row and takes a screen
 * position from the list's last touch x and the view's screen y. It then opens a menu or picker,
 * and the callback object receives the page and the row index. Long clicks ignore kind and always
 * treat owner as FvE2DebugCoder.Vue.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import org.litepal.LitePal
import java.util.ArrayList

/**
 * One listener serves several pages, and kind picks the owner cast: 0 for FvDownload, 2 for
 * AdFilterPage, 3 for FvSetUI, and any other value for Fv图片管理. An owner of
 * the wrong type throws ClassCastException.
 */
class ListItemListener(val owner: ViewGroup, val kind: Int)
    :ListAdapter.OnItemClickListener,ListAdapter.OnItemLongClickListener{
    /**
     * Offers two fixed entries at codeformatView's touch point, with FormatItemLongClick getting
     * the position; returning false leaves the long click unconsumed.
     */
    override fun onItemLongClick(adapter: ListAdapter?, view: View, position: Int): Boolean {
        (owner as FvE2DebugCoder.Vue).apply {
            val x = codeformatView.downPositionX
            val y = ViewUtils.getScreenY(view)
            val action = FvE2DebugCoder.Vue.Companion.FormatItemLongClick(this, position)
            val list = ArrayList<ListItem>()
            for (s in arrayOf("选取此项源码", "选取并新页调试")) {
                list.add(ListItem(s))
            }
            DiaUtils.showRadioMini(120, x, y, list, action, null, 1)
        }
        return false
    }

    override fun onItemClick(adapter:ListAdapter?, view: View, i: Int) {
        when(kind){
            0-> { (owner as FvDownload).apply {
                // A row missing from the completed-downloads list ends the click quietly;
                // DownloadCompleteAction gets the row index.
                val item = listDownloadComplete.getItem(i) ?: return
                showItemMenu(true,item,listDownloadComplete.downX, ViewUtils.getScreenY(view),DownloadCompleteAction(this,i))
            } }
            2-> { (owner as AdFilterPage).apply {
                // The type-8 header row takes no action.
                if (listView.list[i].type == 8) return

                val x = listView.downX
                val y = ViewUtils.getScreenY(view)

                // Indices 0 to 2 are the fixed settings rows and open no menu here; only rule rows
                // from index 3 do.
                if (i > 2) {
                    val it = listView.list[i]
                    var selectSql: AdSql? = null
                    // sign must be numeric because toInt throws otherwise; only a sign above 0
                    // triggers a database lookup, and in every other case selectSql stays null.
                    if (it.sign.toInt() > 0) {
                        selectSql = LitePal.find(AdSql::class.java, it.sign.toLong())
                    }
                    val dsm = ArrayList<String>()
                    // The first entry is a toggle label. For sign 0 it follows
                    // AppConfigUtils.enuserad; otherwise it reads "启用" when no record was found or
                    // the record is stopped, and "禁用" in every other case.
                    dsm.add(
                        if (it.sign.toInt() == 0 && AppConfigUtils.enuserad) {
                            "禁用"
                        } else {
                            if (selectSql == null || selectSql.stop) "启用" else "禁用"
                        }
                    )
                    dsm.add("编辑")
                    // RuleMenuCallback receives dsm in this fixed order. For example, a found
                    // record with an empty upurl and stop false gives "禁用", "编辑", 更新地址 and 删除,
                    // while a missing record gives only the toggle label and "编辑".
                    if (!(selectSql?.upurl?:"").isNullOrEmpty()) {
                        dsm.add(App.getStringRes(R.string.更新))
                    }
                    if (selectSql != null) {
                        dsm.add(App.getStringRes(R.string.更新地址))
                    }

                    if (selectSql != null) {
                        dsm.add(App.getStringRes(R.string.删除))
                    }

                    DiaUtils.showRadioStrings(
                        x, y,
                        RuleMenuCallback(selectSql, it, this, dsm, i),
                        *dsm.toTypedArray()
                    )
                }
            } }
            3->{ (owner as FvSetUI).apply {
                when(listView.list[i].type){
                    // Rows of type 8, 13 and 19 ignore clicks.
                    8,13,19->return
                }
                val item = listView.list[i]
                // Rows are matched by their displayed name against string resources, so changing a
                // resource's text changes which branch runs.
                when(item.name){
                    App.getStringRes(R.string.主题)->{
                        val x = listView.downX
                        val y = ViewUtils.getScreenY(view)

                        App.runWithActivity(ThemeSetAction(x,y,this))
                    }
                    App.getStringRes(R.string.夜间模式)->{ DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(view),
                        NightModeSelected(item,this,i),*nightModeS) }
                    App.getStringRes(R.string.翻页动画)->{ DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(view), PageAnimSelected(item,this,i),*pageAnimList) }
                    App.getStringRes(R.string.翻页触发模式)->{ DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(view), TouchModeSelected(item,this,i),*touchEnableModeNameList) }
                    App.getStringRes(R.string.主页地址)-> { DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(view),
                        HomeUrlSelected(item, this,i), App.getStringRes(R.string.默认), App.getStringRes(R.string.自定义)) }
                    // After the notice, the page opens the route m:home/r directly.
                    App.getStringRes(R.string.定制主页)->{ DiaUtils.showText("在主页中长按收藏项目或长按LOGO即可进入主页编辑状态，在编辑状态下点击右上角的菜单按钮即可" +
                            "定制主页样式啦。这里为你自动跳转，下次就不需要从这里进入定制啦，从这里进我都觉得麻烦。")
                        this.openUrl("m:home/r")
                    }
                    App.getStringRes(R.string.上滑操作),App.getStringRes(R.string.下滑操作)->{
                        DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(view),
                            SwipeActionSelected(item,this,i,view),
                            App.getStringRes(R.string.置空),"编辑'简'",App.getStringRes(R.string.选择功能))
                    }
                    else -> {
                        // Any other row triggers a theme refresh for row i on the main thread when
                        // needRefresh is set, then calls onOpenPageListener if one is set.
                        if(needRefresh)App.runOnUi(ThemeRefreshAction(this,i))
                        onOpenPageListener?.invoke()
                    }
                }
            } }

            else-> { (owner as Fv图片管理).apply {
                // Toggles the row's selection, keeps selectSize in step and redraws only that row;
                // for example, selecting an unselected row while selectSize is 2 makes it 3.
                list[i].isSelected = !list[i].isSelected
                selectSize = if (list[i].isSelected) selectSize + 1 else selectSize - 1
                adapter?.notifyItemRangeChanged(i,1)
            } }
        }
    }
}
