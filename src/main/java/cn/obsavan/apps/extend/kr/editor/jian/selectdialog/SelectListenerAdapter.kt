package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import adapter.ListAdapter
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.MkrHuanDeng
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvExtendShop
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.obsavan.theme.def.search.FpSoEngineListView
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.cameraview.l_2
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import refresh.ContainerLayout
import org.mozilla.javascript.ContextAction
import org.mozilla.javascript.JavaAdapter
import org.mozilla.javascript.Script
import jian.syntax.ScriptNode

/** Shared listener; [kind] selects which handler runs for the given [owner]. */
class SelectListenerAdapter(private val owner: Any, private val kind: Int) : ListAdapter.OnItemLongClickListener,
    ListAdapter.OnItemClickListener, ListAdapter.OnItemChildClickListener, ContainerLayout.OnReloadListener,
    l_2.a_2, ListenerSet.Event<Player.Listener>, ContextAction {
    /**
     * The kind picks the owner type: 7 TreeList, 1 MkrHuanDeng, 3 PlayList, 2
     * BookmarkEditorActivity, anything else FpSoEngineListView. A mismatched owner throws
     * ClassCastException.
     */
    override fun onItemClick(adapter: ListAdapter, v: View, position: Int) {
        when (kind) {
            7 -> with(owner as TreeList) {
                // The touch y is recorded before the click listener runs, so the listener can read
                // it.
                downY = ViewUtils.getScreenY(v).toFloat()
                val item = list[position] as TreeListItem
                // A listener returning true consumes the click: there is no toggle and no
                // selection.
                if (clickListener?.invoke(false, item, position) == true) return
                // Type 0 items toggle open or closed and are selected only when selectDir is set.
                // Other types are selected only when selectFile is set.
                if (item.type == 0) {
                    if (item.isOpen) collapse(position) else expand(position)
                    if (!selectDir) return
                } else if (!selectFile) return
                setSel(position)
            }
            1 -> MkrHuanDeng.handleItemClick(owner as MkrHuanDeng, adapter, v, position)
            3 -> (owner as PlayList).onItemClickListener?.invoke(position)
            2 -> with(owner as BookmarkEditorActivity) {
                // This throws if the folder entry at this position is null.
                loadFolder(folderList[position]!!.id)
            }
            else -> with(owner as FpSoEngineListView) {
                listener?.invoke(v,position,listView[position]!!)
            }
        }
    }

    /**
     * Child clicks ignore kind, and the owner must always be an ObjectListView.
     */
    override fun onItemChildClick(adapter: ListAdapter, v: View, position: Int) {
        with(owner as ObjectListView) {
            val data = list[position] as ListItem2
            when(v.id) {
                R.id.btnDown -> {
                    // The last row cannot move down. For example, with size 5, position 4 is
                    // ignored. Removing and then inserting at position + 1 swaps the row with its
                    // successor.
                    if(position < list.size - 1) {
                        list.removeAt(position)
                        list.add(position + 1, data)
                        re()
                    }
                }
                R.id.btnUp -> {
                    // Row 0 cannot move up.
                    if(position >= 1) {
                        list.removeAt(position)
                        list.add(position - 1, data)
                        re()
                    }
                }
                R.id.btnDelete -> {
                    DiaUtils.showTextTwoButtons(null, StringUtils.getString(R.string.删除确认), StringUtils.getString(R.string.确定), StringUtils.getString(
                        R.string.取消), EonEditListView11(this, position)
                    )
                }
                R.id.ttName -> {
                    if(v is TextView) {
                        DiaUtils.showEditPopup(v, EonEditListView12(data, this, position))
                    } else {
                        DiaUtils.showInputText("键名称", "", data.name, EonEditListView13(data, this, position))
                    }
                }
                R.id.ttValue -> {
                    val defValue = data.`object`
                    val value = if(defValue is ScriptNode) defValue else null
                    val callback = EonEditListView14(data, this, position)
                    // editContext must be set before ttValue is tapped, or !! throws. The screen
                    // width is passed as the dialog type.
                    JianObjectSelectDialog(context, AppData.screenWidth, editContext!!).show(ViewUtils.getScreenX(v).toFloat(), ViewUtils.getScreenY(v).toFloat(), value, editContext!!.getCurrentData(),0, EonEditListViewShowDataSelectListDialog1(callback))
                }
            }
        }
    }

    /**
     * This handler, run, f and reload ignore kind and cast the owner directly.
     */
    override fun invoke(listener: Player.Listener) {
        listener.onDeviceInfoChanged(owner as DeviceInfo)
    }

    override fun run(cx: org.mozilla.javascript.Context?): Any? {
        return JavaAdapter.b(owner as Script, cx)
    }

    override fun f() {
        val camera = owner as com.google.android.cameraview.c_2
        if(camera.e != null)
            camera.z()
    }

    override fun reload() {
        with(owner as FvExtendShop) {
            selectItem(curSel)
        }
    }

    /**
     * Kind 4: the first long press enters edit mode and consumes the event. While already in edit
     * mode it returns false and the event is not consumed. Every other kind delegates to FvExtend
     * and always consumes.
     */
    override fun onItemLongClick(adapter: ListAdapter, v: View, position: Int): Boolean {
        return when (kind) {
            4 -> {
                with(owner as HomePage) {
                    if (!nAdapter.inEditMode){
                        setEditMode(true)
                        true
                    } else false
                }
            }
            else -> {
                FvExtend.onListItemLongClick(owner as FvExtend, adapter, v, position)
                return true
            }
        }
    }
}
