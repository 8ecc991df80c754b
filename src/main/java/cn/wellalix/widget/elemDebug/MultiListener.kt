package cn.wellalix.widget.elemDebug

import adapter.ListAdapter
import android.view.Display
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView
import cn.obsavan.apps.extend.mk._bofangqi.BofangqiPanel
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutV
import cn.obsavan.apps.extend.mk._manban.biaoqianji.BiaoqianjiPanel
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.theme.def.search.FpSoEngineListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.w
import com.zhpan.bannerview.BannerViewPager
import w6.o_2
import x6.i_2

/**
 * One class serves several listener interfaces. kind picks the cast of target and the behaviour,
 * so a mismatched kind and target throws ClassCastException.
 */
class MultiListener(@JvmField val target: Any, @JvmField val kind: Int) :
    ListAdapter.OnItemLongClickListener,
    ListAdapter.OnItemClickListener,
    BannerViewPager.c_2,
    ListAdapter.OnItemChildClickListener,
    ListenerSet.Event<Any>,
    i_2.b_2.a_2 {
    override fun onItemLongClick(adapter: ListAdapter, view: View, position: Int): Boolean {
        return when (kind) {
            9 -> {
                val this2 = target as TreeList
                this2.downX = ViewUtils.getScreenY(view).toFloat()
                val item: TreeListItem? = this2.list[position]
                if (item != null) {
                    this2.selectFile?.invoke(true, item, position)
                }
                false
            }

            // The menu holds the same list object that ElemDebugViewItemListener receives, so the
            // entry order is part of the contract. The HTML entries appear only while buttonType
            // shows "H".
            0 -> {
                val this2 = target as ElemDebugView
                val vg = this2.findView(R.id.listElem) as CodeFormatListView
                vg.setSelectedPosition(position)
                val list: MutableList<ListItem> = ArrayList()
                val app = App.Companion
                list.add(ListItem(app.getStringRes(R.string.自由复制)))
                list.add(ListItem(app.getStringRes(R.string.复制标签)))
                val ok: View = this2.findView(R.id.buttonType)
                val tv = ok as TextView
                if (tv.text.toString() == "H") {
                    list.add(ListItem(app.getStringRes(R.string.编辑) + "HTML"))
                    list.add(ListItem(app.getStringRes(R.string.标记为广告)))
                    list.add(ListItem(app.getStringRes(R.string.标记为广告) + "+"))
                }
                val vg2: View = this2.findView(R.id.listElem)
                val lv = vg2 as CodeFormatListView
                DiaUtils.showRadioStringList(
                    lv.downPositionX,
                    ViewUtils.getScreenY(view).toFloat(),
                    list,
                    ElemDebugViewItemListener(this2, position, list)
                )
                // The row's touch listener is cleared once the menu is up.
                view.setOnTouchListener(null)
                false
            }

            else -> {
                val this2 = target as FpSoEngineListView
                this2.showAllEngineView()
                // This branch consumes the long press. The other branches return false.
                true
            }
        }
    }

    override fun b(display: Display?) {
        val this2 = target as i_2
        val l: Long
        if (display != null) {
            // Frame period in nanoseconds: at 60 Hz, k = 16666666 and l = 16666666 * 80 / 100 =
            // 13333332, using integer arithmetic.
            this2.k = (1E09 / display.refreshRate).toLong()
            l = this2.k * 80L / 100L
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // unset time value
            l = -9223372036854775807L
            // Both fields get the same unset value, so l never keeps a period from an earlier
            // display.
            this2.k = -9223372036854775807L
        }
        this2.l = l
    }

    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            1 -> {
                val this2 = target as JianObjSelectView
                // Any row but the first trims every later row so the clicked one is last, then
                // opens it. The first row reloads from rootObj, which must be non-null.
                if (position != 0) {
                    // remove every row after the clicked one
                    while (position + 1 < this2.listCur.list.size) {
                        this2.listCur.removeItem(position + 1)
                    }
                    this2.openItem(position)
                } else {
                    val lf = this2.rootObj
                    this2.loadObj(lf!!, this2.loadMode)
                }
                return
            }

            3 -> {
                val this2 = target as QvTabLayoutV
                this2.setPos(position)
                return
            }

            2 -> {
                val this2 = target as BofangqiPanel
                // A missing item ends the click silently.
                val edListItem: EdListItem = this2.cardData.listView.items[position] ?: return
                edListItem.name
                val adapter2 = this2.cardData.listView.getNAdapter()
                val value: View? = adapter2?.findViewAt(position, R.id.value)
                if (value is EditText) {
                    android.support.v4.media.b_2.s(value, true, value, false)
                }
                return
            }

            5 -> {
                QrSouSuoMianBan.handleItemClick(target as QrSouSuoMianBan, adapter, view, position)
                return
            }

            4 -> {
                BiaoqianjiPanel.handleItemClick(target as BiaoqianjiPanel, adapter, view, position)
                return
            }

            else -> {
                val this2 = target as BookmarkEditorActivity
                val app = App.Companion
                // Flips isSelected, then redraws only that row through re.
                app.log("onclick", this2.listAdapter.getItem(position)!!.isSelected)
                this2.listAdapter.getItem(position)!!.isSelected =
                    !this2.listAdapter.getItem(position)!!.isSelected
                this2.listAdapter.re(position)
                return
            }
        }
    }

    override fun onItemChildClick(adapter: ListAdapter, view: View, position: Int) {
        val this2 = target as HomePage
        // Only clicks on btnDelete act.
        if (view.id != R.id.btnDelete) {
            return
        }
        this2.lock.lock()
        try {
            // The database record is deleted before the row leaves nList, and the list is redrawn
            // after that. The lock is held for the whole sequence.
            val s = this2.nList[position] as HomeItemSql?
            s!!.delete()
            this2.lock.lock()
            this2.nList.removeAt(position)
            this2.lock.unlock()
            this2.listAdapter.notifyDataSetChanged()
        } finally {
            this2.lock.unlock()
        }
    }

    /**
     * kind 11 and 12 need a w.d_2 listener. Any other kind needs an a5.b_2.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            11 -> {
                val this2 = target as o_2
                (listener as w.d_2).onTrackSelectionParametersChanged(this2)
                return
            }

            12 -> {
                val this2 = target as k_2.c_2
                (listener as w.d_2).onMediaMetadataChanged(this2.`this$0`.K)
                return
            }

            else -> {
                val this2 = target as a5.b_2.a_2
                (listener as a5.b_2).onDrmKeysRestored(this2)
                return
            }
        }
    }
}
