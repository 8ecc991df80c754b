/*
 * Builds and shows the group management dialog, a sortable list of stored groups. Tapping a row
 * renames it, the delete buttons remove rows, dragging reorders them and a button adds new groups.
 * One delete-mode flag is shared by both click handlers: the first delete button turns the mode
 * on, and a later press or a tap on any row clears it. Each rename, reorder and delete is written
 * to the database straight away. The second OK button closes the dialog and asks the extend page
 * to reload its groups.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext
import adapter.ListAdapter
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import cn.obsavan.toolutils.ViewUtils

internal class GroupManagerAction(
    private val x: Float,
    private val y: Float,
    private val extend: FvExtend
) : (HostContext) -> Unit {

    override fun invoke(ctx: HostContext) {
        val view = ListView(ctx, null)
        view.bindAdapter(FvExtend.GroupItemAdapter(view.list))
        // Delete mode is held in a mutable box so the listener lambdas and the companion handlers
        // read and change the same value.
        val isDelMode = Ref.BooleanRef()
        view.nAdapter?.setOnItemChildClickListener { adapter, itemView, i ->
            onItemButtonClick(view, isDelMode, adapter, itemView, i)
        }
        view.nAdapter?.setOnItemClickListener { adapter, itemView, i ->
            onItemClick(view, isDelMode, adapter, itemView, i)
        }
        // 拖动排序后按新顺序保存位置
        view.enableTouchButtonSort {
            // Rows are renumbered from 0 in their current list order. If the third row is dragged
            // to the top, it is saved with position 0 and the two rows that were above it get 1
            // and 2.
            var i = 0
            view.list.forEach {li->
                val value = ContentValues()
                value.put("position", i)
                value.put("name", li.name)
                LitePal.update(
                    ExtendGroupSql::class.java,
                    value,
                    li.id.toLong()
                )
                i++
            }
        }

        // Groups are loaded once, in stored order, both to size the dialog and to fill the list
        // when the dialog is built.
        val list = LitePal.order("position asc").find(ExtendGroupSql::class.java)
        // The height in dp allows at least five rows of 50 plus 100, so two groups give 350 and
        // eight give 500.
        val height = (if(list.size < 5) 5 else list.size) * 50 + 100

        Widget.showDialogA(
            App.getStringRes(R.string.分组管理),
            view,
            x,
            y,
            ViewUtils.dpToPx(280),
            ViewUtils.dpToPx(height),
        ) {root,dia,btnOk,btnOk2,btnCancel->
            list.forEach { sql ->
                view.add(ListItem(sql.id.toInt(), sql.name))
            }
            // This list view is passed on so the new group appears in it without reloading.
            btnOk?.setOnClickListener { AddGroupDialog.showAddGroupDialog(view, it) }
            btnOk2?.setOnClickListener {
                dia?.dismiss()
                // Changes made in this dialog reach the extend page through this reload.
                extend.reloadGroups()
            }
            btnCancel?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * 列表项点击：删除模式下退出删除模式，否则重命名分组
         * @param listView ListView
         * @param isDelMode Boolean 是否在删除模式
         * @param value 列表适配器
         * @param view View 当前项的视图
         * @param i Int ListView索引id地址
         */
        fun onItemClick(
            listView: ListView,
            isDelMode: Ref.BooleanRef,
            value: ListAdapter,
            view: View,
            i: Int
        ) {
            // The item is fetched before branching because the rename callback keeps it and
            // changes its name in place.
            val item = listView.getItem(i)!!
            // In delete mode a tap on any row only leaves delete mode and clears every row's
            // delete state; it does not rename.
            if (isDelMode.element) {
                listView.list.forEach { li ->
                    li.t3 = false
                }
                listView.re()
                isDelMode.element = false
            }
            else {
                DiaUtils.showInputText(App.getStringRes(R.string.重命名), "", item.name) { name ->
                    if (name.isNotEmpty()) {
                        item.name = name
                        listView.re(i)
                        val value = ContentValues()
                        value.put("name", name)
                        // Only the name column is updated, keyed by the row id, so the stored
                        // position stays as it was.
                        LitePal.update(
                            ExtendGroupSql::class.java,
                            value,
                            item.id.toLong()
                        )
                    }
                }
            }
        }

        /**
         * 列表项删除按钮逻辑
         * @param listView ListView
         * @param isDelMode Boolean 是否在删除模式
         * @param value 列表适配器
         * @param view View 被点击的按钮
         * @param i Int ListView索引id地址
         */
        fun onItemButtonClick(
            listView: ListView,
            isDelMode: Ref.BooleanRef,
            value: ListAdapter,
            view: View,
            i: Int
        ) {
            val item = listView.getItem(i)!!
            when (view.id) {
                R.id.btnDel1 -> {
                    // The first delete button toggles. Pressed while delete mode is on, it clears
                    // the mode for all rows; otherwise it turns the mode on and marks just this
                    // row.
                    if (isDelMode.element) {
                        listView.list.forEach { li ->
                            li.t3 = false
                        }
                        listView.re()
                        isDelMode.element = false
                    }
                    else {
                        isDelMode.element = true
                        item.t3 = true
                        listView.re(i)
                    }
                }
                // The second delete button removes the row from the list, then deletes its
                // database row by id. The remaining rows keep their stored positions.
                R.id.btnDel2 -> {
                    listView.list.removeAt(i)
                    listView.re()
                    isDelMode.element = false
                    LitePal.delete(ExtendGroupSql::class.java, item.id.toLong())
                }
            }
        }
    }
}
