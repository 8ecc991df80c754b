/*
 * Shows a dialog that lists the entries from ls with single selection, sized from the entry count
 * and placed at x, y. Picking an entry and pressing btn0, or choosing the select action from an
 * entry's popup menu, passes that entry's msg to callback. The same popup edits or deletes entries
 * and persists the changes to UaSql rows through LitePal, while entry 0 is protected from both.
 */
package cn.obsavan.apps.utils

import adapter.ListAdapter
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.jusou.R
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import app.tasks.HostContext
import cn.obsavan.toolutils.ViewUtils
class UaSetup(private val ls:ArrayList<ListItem>,private val x:Float,private val y:Float, private val callback:(String)->Unit):(HostContext)->Unit{
    override fun invoke(activity: HostContext){
        // Height in pixels comes from the row count. Under 6 rows it is 80 dp plus 55 dp per row,
        // counting at least 3 rows, so 2 rows give 80+3*55=245 dp and 5 rows give 355 dp. Six or
        // more rows are fixed at 410 dp.
        var h=0
        if(ls.size<6) h=
            ViewUtils.dpToPx(
                80+
                        (if(ls.size<3) 3 else ls.size)*55
            )
        else h=ViewUtils.dpToPx(380+30)
        val dialog0=View.inflate(activity, cn.obsavan.jusou.R.layout.widget_dialog_list2,null)
        val lv=dialog0.findViewById<cn.obsavan.page.ivue.listview.ListView>(cn.obsavan.jusou.R.id.listView)
        lv.setupAdapter(cn.obsavan.jusou.R.layout.widget_dialog_redio_mini_sel_item)
        dialog0.findViewById<TextView>(cn.obsavan.jusou.R.id.ttName).text=App.getStringRes(R.string.标识UA)

        // Keeps the choice single: the tapped row is marked and redrawn, then the first other
        // selected row is cleared and its index handed to ListRefreshRunnable. The runnable is
        // posted, so that redraw runs after this click handler returns.
        lv.nAdapter?.setOnItemClickListener {_, _, i ->
            val item=lv.getItem(i)
            if(item!=null){
                item.isSelected=true
                lv.re(i)
                val checkedItem=lv.getItem(i)
                if(checkedItem!=null){
                    checkedItem.isSelected=true
                    // 取消之前选中的项（只取第一个），稍后刷新
                    val lastSelected=Ref.IntRef()
                    for (_i in 0 until lv.list.size) {
                        if(_i!=i){
                            if((lv.list[_i] as ListItem).isSelected){
                                (lv.list[_i] as ListItem).isSelected=false
                                lastSelected.element=_i
                                break
                            }
                        }
                    }
                    lv.post(ListRefreshRunnable(lv,lastSelected))
                }
            }
        }
        // Applies the same clearing logic when a row's check control turns on; a change to
        // unchecked is ignored here.
        lv.nAdapter?.checkedListener ={ isChecked, i ->
            if(isChecked){
                val checkedItem=lv.getItem(i)
                if(checkedItem!=null){
                    checkedItem.isSelected=true
                    val lastSelected=Ref.IntRef()
                    for (_i in 0 until lv.list.size) {
                        if(_i!=i){
                            if((lv.list[_i] as ListItem).isSelected){
                                (lv.list[_i] as ListItem).isSelected=false
                                lastSelected.element=_i
                                break
                            }
                        }
                    }
                    lv.post(ListRefreshRunnable(lv,lastSelected))
                }
            }
        }

        // Rows are set after both listeners are attached. btn0 later reads ls at the index of the
        // selected row in lv.list, so the two lists are read in the same order.
        lv.set(ls)
        // The setup lambda receives the shown dialog, so each button and the item menu can dismiss
        // it.
        Widget.showUDialog(dialog0,x,y, w = 0,h = h){ dialog->
            dialog0.findViewById<View>(cn.obsavan.jusou.R.id.btn0)
                    .setOnClickListener {
                        dialog.dismiss()
                        // Only the first selected row is reported; if none is selected the dialog
                        // closes without calling callback. An entry equal to AppData.webviewCoreUa
                        // is reported as an empty string, and its msg in ls is changed to empty as
                        // well.
                        lv.list.forEachIndexed { i, item ->
                            if((item as ListItem).isSelected){
                                val selected=ls[i]
                                if(selected.msg==AppData.webviewCoreUa) selected.msg=""
                                callback.invoke(selected.msg)
                                return@setOnClickListener
                            }
                        }
                    }
            dialog0.findViewById<View>(cn.obsavan.jusou.R.id.btn1)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
            dialog0.findViewById<TextView>(cn.obsavan.jusou.R.id.btn2).let {
                it.setText(R.string.添加)
                it.setOnClickListener {
                    
                }
            }
            // Once the dialog is shown, a tap on a row opens a three-choice menu at the touch x
            // and the row's y. The returned index picks edit (0), select (1) or delete (2).
            lv.nAdapter?.setOnItemClickListener { _: ListAdapter, view: View, position: Int ->
                val item=lv.getItem(position)
                if(item!=null){
                    val sss= arrayOf(
                            App.getStringRes(R.string.编辑),
                            App.getStringRes(R.string.选中),
                            App.getStringRes(R.string.删除)
                    )

                    DiaUtils.showRadioStrings(
                            lv.downX,view.getY(),{ it: Int ->
                        when(it){
                            0->{
                                // Row 0 is the default entry and is refused for both editing and
                                // deletion.
                                if(position==0){
                                    DiaUtils.showText(App.getStringRes(R.string.默认项目不可编辑))
                                }else{
                                    DiaUtils.showInputListener(App.getStringRes(
                                            R.string.编辑),
                                            App.getStringRes(R.string.标题),
                                            App.getStringRes(R.string.标识UA),
                                            item.name,
                                            item.msg,
                                            App.getStringRes(
                                                R.string.确定
                                            ), App.getStringRes(
                                                    R.string.取消
                                            )
                                    ){ title, mark->
                                        if(title.isNotEmpty()&&mark.isNotEmpty()){
                                            // Both fields must be non-empty. The UaSql record is
                                            // looked up by the list item's id and created when
                                            // absent. It is then saved, and the same values are
                                            // copied into the list item before a full refresh.
                                            var item0:UaSql? = LitePal.find(
                                                    UaSql::class.java,
                                                    item.id
                                            )
                                            if(item0==null){
                                                item0=UaSql(title, mark)
                                            }
                                            item0.name = title
                                            item0.value = mark
                                            item0.save()
                                            item.name=title
                                            item.msg=mark
                                            lv.re()
                                        }else{
                                            App.echoResource(R.string.值不可为空)
                                        }
                                    }

                                }
                            }
                            1->{
                                // Selecting from the menu closes the dialog and reports at once,
                                // without btn0. As at btn0, AppData.webviewCoreUa becomes an empty
                                // string, which is also stored back into the item.
                                dialog.dismiss()
                                val s= item.msg
                                if (s == AppData.webviewCoreUa) {
                                    item.msg=""
                                }
                                callback.invoke(item.msg)
                            }
                            2->{
                                if(position==0){
                                    DiaUtils.showText(App.getStringRes(R.string.默认项目不可编辑))
                                }else{
                                    DiaUtils.showTextWithButtons(
                                            App.getStringRes(
                                                    R.string.删除确认
                                            ),
                                            App.getStringRes(
                                                    R.string.确定
                                            ),
                                            App.getStringRes(
                                                    R.string.取消
                                            )
                                    ){ it: Int ->
                                        if(it==0){
                                            // Index 0 is the confirm button. If the removed row
                                            // held the selection, row 0 takes it first so that
                                            // some row stays selected. The list row is removed
                                            // before the UaSql record with the item's id, if one
                                            // is found, is deleted.
                                            if(item.isSelected){
                                                lv.getItem(0)!!.isSelected=true
                                                lv.re(0)
                                            }
                                            lv.removeAt(position)
                                            LitePal.find(
                                                    UaSql::class.java,
                                                    item.id
                                            )?.delete()
                                        }
                                    }
                                }
                            }
                        }
                    }, *sss)

                }

            }
        }
    }

}
