/*
 * Shows a tag-selection popup at x,y. The widget_dialog_sel_tag layout gets the title, has its add
 * button hidden, and gets a TagListView filled with ls in the layoutId style. Click wiring waits
 * for SelTagDialogSetup, which receives the dialog from Widget.showUDialog.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.TagListView

import app.tasks.HostContext

internal class SelTagDialog(
private val title: String?,
private val layoutId:Int,
private val ls: List<ListItem>,
private val x:Float,
private val y:Float,
private val selectListener: (Int) -> Unit):(HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        // 弹出选项窗口
        val root = View.inflate(it, R.layout.widget_dialog_sel_tag, null)
        //设置 标题
        root.findViewById<TextView>(R.id.title).text = title
        root.findViewById<View>(R.id.btnAdd).visibility  = View.GONE

        val listView = root.findViewById<TagListView>(R.id.listView)
            .also {tlv->
                tlv.loadStyle(layoutId)
                tlv.addItems(ls)
            }
        Widget.showUDialog(root,x,y,0, ViewGroup.LayoutParams.WRAP_CONTENT,SelTagDialogSetup(listView,root,selectListener))

    }
}
